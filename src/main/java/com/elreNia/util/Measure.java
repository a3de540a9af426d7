package com.elreNia.util;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text-position helpers for drawing. Every method returns 0 unless it is given a Rect.
 */
public class Measure {

	private static Measure measure;
	
	/**
     * retrieves left center position of text (e.g XCentralPosTxt)
     * @param object - object which takes measurements (Rect)
     * @param pnt - paint object
     * @param txt - there's needed text, in order to gain its half width 
     */
	public int getXCentralPosTxt(Object object, Paint pnt, String txt) {
		int pos = 0;
		
		if (object instanceof Rect) {
			Rect r = (Rect) object;
			// Centers the text horizontally: with centerX 100 and a text width of 40, the result
			// is 80.
			pos = Math.round(r.centerX() - (pnt.measureText(txt) / 2));
		}
		
		return pos; 
	} 
	
	/**
     * retrieves low center position of text (e.g YCentralPosTxt)
     * @param object - object which takes measurements (Rect)
     * @param pnt - paint object
     */
	public int getYCentralPosTxt(Object object, Paint pnt) {
		int pos = 0;
		
		if (object instanceof Rect) {
			Rect r = (Rect) object;
			// Moves the baseline down by half the text size: with centerY 50 and a size of 20, the
			// result is 60.
			pos = Math.round(r.centerY() + (pnt.getTextSize() / 2));
		}
		
		return pos;
	}
	
	/**
     * retrieves left diagonal center position of text (e.g XLeftPosTxt)
     * @param object - object which takes measurements (Rect)
     * @param pnt - paint object
     * @param sector - offset from the left edge
     */
	public int getXLeftPosTxt(Object object, Paint pnt, int sector) {
		int pos = 0;
		
		if (object instanceof Rect) {
			Rect r = (Rect) object;
			// centerX - width/2 is the left edge, so 40% of sector is added from there: a sector
			// of 50 gives 20 px in.
			pos = Math.round((sector * 0.4f)) + r.centerX() - (r.width() / 2);
		}
		
		return pos; 
	} 
	
	/**
     * retrieves top position of left component text for diagrams (e.g YComponentTopPosTxt)
     * @param object - object which takes measurements (Rect)
     * @param scale - used in order to position text properly in different resolutions
     */
	public int getYComponentTopPosTxt(Object object, float scale) {
		int pos = 0;
		if (object instanceof Rect) {
			Rect r = (Rect) object;
			// One eighth of the height above the center: with centerY 100 and a height of 80, the
			// result is 90.
			pos = r.centerY() - (r.height() / 8);
		}
		
		return pos;
	}
	
	/**
     * retrieves top position of left logarithmic components text for diagrams (e.g YLogTopPosTxt)
     * @param object - object which takes measurements (Rect)
     * @param scale - used in order to position text properly in different resolutions
     */
	public int getYLogTopPosTxt(Object object, float scale) {
		int pos = 0;
		if (object instanceof Rect) {
			Rect r = (Rect) object;
			// The top edge plus 18 scaled pixels: a scale of 2 gives 36.
			pos = r.centerY() - (r.height() / 2) + Math.round((18 * scale));
		}
		
		return pos;
	}
	
	/**
     * retrieves top position of Y axis description. (e.g YYTopPosTxt)
     * @param object - object which takes measurements (Rect)
     * @param scale - used in order to position text properly in different resolutions
     */
	public int getYYTopPosTxt(Object object, float scale) {
		int pos = 0;
		
		if (object instanceof Rect) {
			Rect r = (Rect) object;
			// With top 0 and a height of 200, this gives 200 - 50 + 18*scale.
			pos = r.height() - (r.centerY()/2) + Math.round((18 * scale)); // for diagrams
		}
		
		return pos; 
	} 

	/**
     * retrieves left diagonal center position of text (e.g XLeftPosTxt)
     * @param object - object which takes measurements (Rect)
     * @param sector - offset from the left edge
     */
	public int getXLeftPosTxt(Object object, int sector) {
		int pos = 0;
		
		if (object instanceof Rect) {
			Rect r = (Rect) object;
			pos = Math.round((sector * 0.4f)) + r.centerX() - (r.width() / 2);
		}
		
		return pos; 
	} 
	

	/**
     * retrieves lower position of text (e.g YDownTxt)
     * @param object - object which takes measurements (Rect)
     * @param pnt - paint object
     * @param sector - offset from the bottom edge
     */
	public int getYDownTxt(Object object, Paint pnt, int sector) {
	
		int pos = 0;
		
		if (object instanceof Rect) {
			Rect r = (Rect) object;
			// The bottom edge moved up by sector.
			pos = Math.round(r.centerY() + (r.height()/2)) - sector;
		}
		return pos;
	}
	
	/**
     * retrieves position of text in right side(e.g XRightPosTxt)
     * @param object - object which takes measurements (Rect)
     * @param scale - used in order to position text properly in different resolutions
     * @param riskResult - needed text for measurement length
     * @param pnt - paint object
     */
	public int getXRightPosTxt(Object object, int scale, String riskResult, Paint pnt) {
		int pos = 0; 
		if (object instanceof Rect) {
			Rect r = (Rect) object;
			// The right edge minus the text width, minus 0.3*scale: with centerX 100, width 200,
			// text width 50 and scale 10, the result is 147.
			pos = Math.round((r.centerX() + (((r.width() / 2) - (pnt.measureText(riskResult)))) - (scale * Float.valueOf("0.3").floatValue())));
		}
		
		return pos; 
	}
	
	/**
	 * instatiates single object 
	 * @return instantiated object
	 */
	public static Measure getInstance() {
		// Lazily created on the first call and reused after that.
		if (measure == null) {
			measure = new Measure();
		}
		return measure;
	}
	
}
