/*
 * Draws a storage-info panel onto a supplied canvas in a single pass during construction. The
 * panel has a header strip with an icon and title, a white log area and a bottom strip, all placed
 * from BaseView dimensions. It then reads log rows through a cursor from LogsHandler and writes
 * each row as two text pieces, with the trailing part in red, one line per row until the log area
 * is full. Panel rectangles, gradients and the title paint are created lazily and cached, so their
 * geometry is fixed by the first call.
 */
package com.elreNia.gui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.RootControler;
import com.elreNia.database.ILogsHandler;
import com.elreNia.database.LogsHandler;
import com.elreNia.util.Measure;
import com.elreNia.util.ResolutionUtils;

public class LogsGUI {
	private ILogsHandler logsHandler;
	private BaseView baseView;
	/**
	 * Read once per instance from MobileCounter's application context; initialize may shorten it.
	 */
	private String HEADER_NAME = MobileCounter.getInstance()
			.getApplicationContext().getString(R.string.storage_info);
	GradientDrawable headerGradient;
	GradientDrawable mobileBottomGradient;
	GradientDrawable logGradient;
	
	private Bitmap image;
	private Canvas canvas;
	
	private Rect headerPanel;
	private Rect logPanel;
	private Rect mobileBottomPanel;
	private Paint mobileTopText;
	Paint logPaint;

	Cursor c = null;
	
	Rect headerRect;
	Rect logRect;
	Measure measure;
	
	public LogsGUI(Canvas canvas, Context context, BaseView baseView, Bitmap image) {		
		this.baseView = baseView;
		this.canvas = canvas;
		this.image = image;
		logsHandler = new LogsHandler(context);
		initialize();
	}
	
	/**
	 * Each gradient getter creates its drawable once and reuses it. Both colours are equal, so
	 * each one fills with a flat colour.
	 */
	private GradientDrawable getHeaderGradient() {
		if (headerGradient == null)
			headerGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] {
							Color.rgb(215, 215, 215),
							Color.rgb(215, 215, 215) });
		return headerGradient;
	}
	
	private GradientDrawable getLogGradient() {
		if (logGradient == null)
			logGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] {
							Color.WHITE,
							Color.WHITE });
		return logGradient;
	}
	
	private GradientDrawable getMobileBottomGradient() {
		if (mobileBottomGradient == null)
			mobileBottomGradient = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] {
							Color.rgb(215, 215, 215),
							Color.rgb(215, 215, 215) });
		return mobileBottomGradient;
	}

	/**
	 * The header spans the screen width less one margin on each side and is one item height tall.
	 * Its radii array rounds only the top-left and top-right corners, by 10.
	 */
	private Rect getHeaderPanel(Canvas canvas, int top) {
		if (headerPanel == null) {
			headerPanel = new Rect(baseView.getMargin(), //int left,
					top, baseView.getScreenWidth() - baseView
							.getMargin(), top + baseView.getItemHeight()); //int right,
		 
			getHeaderGradient().setBounds(headerPanel);
			getHeaderGradient().setCornerRadii(
					new float[] { 10, 10, 10, 10, 0, 0, 0, 0 } );
		}
		return headerPanel;
	}
	
	/**
	 * The log panel's top is one item height plus one space below top. Its bottom is networkHeight
	 * plus three item heights plus two spaces, whatever top is: networkHeight 100, item 50 and
	 * space 10 give a bottom of 270.
	 */
	private Rect getLogPanel(Canvas canvas, int top) {
		if (logPanel == null) {
			logPanel = new Rect(baseView.getMargin(), //int left,
					top + baseView.getItemHeight() + baseView.getSpace(), //int top,
					baseView.getScreenWidth() - baseView
							.getMargin(),	//int right, 
						baseView.getNetworkHeight() + baseView.getItemHeight() * 3
							+ baseView.getSpace() * 2); //int bottom)
		 
			getLogGradient().setBounds(logPanel);
			getLogGradient().setCornerRadii(
					new float[] { 0, 0, 0, 0, 0, 0, 0, 0} );
		}
		return logPanel;
	}
	
	/**
	 * Its top, networkHeight plus three times (item height plus space), lies one space below the
	 * log panel's bottom, and the panel is one item height tall. Only the two bottom corners are
	 * rounded.
	 */
	private Rect getBottomPanel(Canvas canvas, int top) {		
		if (mobileBottomPanel == null) {
			mobileBottomPanel = new Rect(baseView.getMargin(), //int left
					baseView.getNetworkHeight() + (baseView.getItemHeight() + baseView.getSpace()) * 3,//int top,
					baseView.getScreenWidth() - baseView.getMargin(), //int right,
					baseView.getNetworkHeight() + baseView.getItemHeight() * 4 + baseView.getSpace() * 3); //int bottom
		 
			getMobileBottomGradient().setBounds(mobileBottomPanel);
			getMobileBottomGradient().setCornerRadii(
					new float[] { 0, 0, 0, 0, 10, 10, 10, 10} );
		}
		
		return mobileBottomPanel;
	}
	
	/**
	 * Built once: a base text size of 20 is scaled by BaseView's height scale, so a scale of 1.5
	 * gives 30. The font comes from RootControler.reloadFont, with a white shadow offset by 2,2.
	 */
	private Paint getTopMobileText(Rect rect, Canvas canvas) {
		if (mobileTopText == null) {
			mobileTopText = new Paint();
			mobileTopText.setStyle(Paint.Style.FILL);
			mobileTopText.setColor(Color.BLACK);
			RootControler.reloadFont(baseView.getContext(), mobileTopText);
			
			mobileTopText.setTextSize(Math.round(20 * baseView.getHeightScale()));
			
			
			mobileTopText.setAntiAlias(true); // set friendly
			mobileTopText.setShadowLayer(1, 2, 2, Color.WHITE);
		}
		return mobileTopText;
	}
	
	/**
	 * Order matters: bounds are set by the panel getters before each gradient draws, and the
	 * panels are painted before any text so the text lands on top.
	 */
	private void initialize() {
		headerRect = getHeaderPanel(canvas, baseView.getMobileHeight() );
		// header
		logRect = getLogPanel(canvas, baseView.getMobileHeight());		
		// log

		getHeaderGradient().draw(canvas);
		getLogGradient().draw(canvas);
		getBottomPanel(canvas, baseView.getMobileHeight());
		getMobileBottomGradient().draw(canvas);

		logPaint = new Paint();
		logPaint.setStyle(Paint.Style.FILL);
		logPaint.setAntiAlias(true); // set friendly
		
		// A scaled height below 1 gets the larger base font, 14 instead of 12, before
		// ResolutionUtils scaling; the line stepping below follows the same rule, 18 instead of
		// 14.
		if(ResolutionUtils.getScaledHeight(baseView.getContext())<1)
			logPaint.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(14, baseView.getContext())));
		else
			logPaint.setTextSize(Math.round(ResolutionUtils.getCalculatedFontSize(12, baseView.getContext())));
		
		logPaint.setColor(Color.BLACK);
		
		measure = Measure.getInstance();
		
		// The icon sits twice the margin in from the header's left edge and is centred vertically
		// in the header.
		canvas.drawBitmap(image, measure.getXLeftPosTxt(headerRect, baseView.getMargin()*2), headerRect.top+(headerRect.height()-image.getHeight())/2 , null);
		
		// A title longer than 16 characters is cut to 16 plus "...", so a 20-character title
		// becomes 19 characters.
		if(HEADER_NAME.length()>16)
			HEADER_NAME = HEADER_NAME.substring(0, 16)+"...";
		
		canvas.drawText(HEADER_NAME, measure.getXCentralPosTxt(headerRect, getTopMobileText(headerRect, canvas), HEADER_NAME), measure.getYCentralPosTxt(headerRect, getTopMobileText(headerRect, canvas)), getTopMobileText(headerRect, canvas));
		
		int stepping = 0;
		int oneStep = 0;
		
		if(ResolutionUtils.getScaledHeight(baseView.getContext())<1)
			stepping = Math.round(ResolutionUtils.getCalculatedFontSize(18, baseView.getContext()));
		else
			stepping = Math.round(ResolutionUtils.getCalculatedFontSize(14, baseView.getContext()));
		
		try {			
			c = logsHandler.getLogs();
			// The cursor is managed by the activity while drawing; the finally block below
			// releases it from the activity and closes it.
			MobileCounter.getInstance().startManagingCursor(c);
			if (c.moveToFirst()) {
				do {				
					// The column index comes from logsHandler.getValue().
					String log = c.getString(logsHandler.getValue());
					
					// Each row is split at its last space: s1 is everything before it, and s2 is
					// that space plus the final word. A row with no space makes substring throw.
					String s1 = log.substring(0, log.lastIndexOf( " " ));
					String s2 = log.substring(log.lastIndexOf(" "), log.length());
					
					// When s2, counting its leading space, has three characters or fewer, the
					// split moves back one more space. "Used 12 MB" first gives s2 " MB", then s1
					// "Used" and s2 " 12 MB".
					if( s2.length()<=3 ) {
						String ss = log.substring(0, log.lastIndexOf( " " ));						
						s1 = log.substring(0, ss.lastIndexOf( " " ));
						s2 = log.substring(ss.lastIndexOf(" "), log.length());
					}
					
					canvas.drawText(s1 , measure
	    					.getXLeftPosTxt(logRect, logPaint, baseView.getMargin()), measure.getYLogTopPosTxt(logRect, baseView.getHeightScale()) + oneStep, logPaint);
					
					// s2 is drawn in red at the same size, starting where s1's measured width
					// ends, so the two pieces read as one line.
					Paint red = new Paint();
					red.setStyle(Paint.Style.FILL);
					red.setAntiAlias(true); // set friendly
					red.setTextSize(logPaint.getTextSize());
					red.setColor(Color.RED);
					canvas.drawText(s2, measure
	    					.getXLeftPosTxt(logRect, logPaint, baseView.getMargin())+logPaint.measureText(s1), measure.getYLogTopPosTxt(logRect, baseView.getHeightScale()) + oneStep, red);
					
					
					oneStep += stepping;
					
					// Drawing stops once the next line would fall within a scaled 20-unit margin
					// of the log panel's bottom; any remaining rows are skipped.
					if (measure.getYLogTopPosTxt(logRect, baseView.getHeightScale()) + oneStep >= logRect.bottom - ResolutionUtils.getCalculatedHeight(20, baseView.getContext()))
						break;
	
				} while (c.moveToNext());
			}
			
		} finally {
			if (c != null) {
				MobileCounter.getInstance().stopManagingCursor(c);
				if (!c.isClosed())
					c.close();
			}
		}
	}
	
}
