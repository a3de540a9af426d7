package com.elreNia.util;

import android.content.Context;

import com.elreNia.base.WidgetUnit;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Widget records are kept as one string under WGID in the widgetconfig preferences. Each record is
 * WidgetUnit.toString() plus '&', with eight '#'-separated fields.
 */
public class FileUtil {

	/**
	 * Save Widget configuration to Widget configuration file
	 * 
	 * @param widgetUnit
	 *            WidgetUnit to save
	 * @param context
	 *            context for call
	 */
	public static void saveWidgetConfiguration(WidgetUnit widgetUnit,
			Context context) {

		Preference prefs = new Preference(context, "widgetconfig");
		String otherWG = prefs.readString("WGID");

		// The same id is not looked for, so saving one widget twice stores two records.
		prefs.writeString("WGID", new StringBuffer("").append(otherWG).append(widgetUnit.toString()).append("&").toString());
	}

	/**
	 * Migrate old widget configuration to new
	 * 
	 * @param pWidgetsCustomizations
	 *            customizations currently stored
	 * @param pContext
	 *            context for call
	 */
	public static
	void migrateWidgetConfiguration(CopyOnWriteArrayList pWidgetsCustomizations, Context pContext) {
		for(Object widgetsCustomization : pWidgetsCustomizations) {
			if(widgetsCustomization instanceof WidgetUnit) {
				FileUtil.saveWidgetConfiguration((WidgetUnit) widgetsCustomization, pContext);
			}
		}
		// The old widgets preferences are cleared only after every WidgetUnit has been copied.
		// Elements of other types are dropped.
		Preference prefs = new Preference(pContext.getApplicationContext(), "widgets");
		prefs.clearAll();
	}

	/**
	 * Read Widget configuration from Widget configuration file
	 * 
	 * @param context
	 *            context for call
	 * @return Widget configuration read
	 */
	public static ArrayList readWidgetConfiguration(Context context) {
		Preference prefs = new Preference(context, "widgetconfig");
		String WGID = prefs.readString("WGID");

		ArrayList<WidgetUnit> alString = new ArrayList<WidgetUnit>();
		String[] splitted = WGID.split("&");
		for (int i = 0; i < splitted.length; i++) {
			String widget = splitted[i];
			String positionIfo[] = widget.split("#");
			// Records without exactly eight fields are skipped. A non-numeric value in fields 1 to
			// 7 throws NumberFormatException.
			if (positionIfo != null && positionIfo.length == 8) {
				WidgetUnit data = new WidgetUnit(positionIfo[0], Integer
						.valueOf(positionIfo[1]),
						Integer.valueOf(positionIfo[2]), Integer
								.valueOf(positionIfo[3]), Integer
								.valueOf(positionIfo[4]), Integer
								.valueOf(positionIfo[5]), Integer
								.valueOf(positionIfo[6]), Float
								.valueOf(positionIfo[7]));
				alString.add(data);
			}
		}

		return alString;
	}

	/**
	 * Remove Widget configuration from Widget configuration file
	 * 
	 * @param widgetId
	 *            widget id to remove
	 * @param context
	 *            context for call
	 */
	public static void removeWidget(int widgetId, Context context) {
		Preference prefs = new Preference(context, "widgetconfig");
		String WGID = prefs.readString("WGID");
		boolean wgRemoved = false;
		StringBuffer sb = new StringBuffer("");

		// Every record with this id in field 1 is dropped, duplicates included. Malformed records
		// are also left out, but the rewrite is saved only when a match was removed.
		String[] splitted = WGID.split("&");
		for (int i = 0; i < splitted.length; i++) {
			String widget = splitted[i];
			String positionIfo[] = null;
			if (widget != null && widget.length() > 0)
				positionIfo = widget.split("#");

			if (positionIfo != null && positionIfo.length == 8
					&& Integer.valueOf(positionIfo[1]) != widgetId) {
				sb.append(widget).append("&");
			} else if (positionIfo != null && positionIfo.length == 8
					&& Integer.valueOf(positionIfo[1]) == widgetId) {
				wgRemoved = true;
			}
		}

		if (wgRemoved)
			prefs.writeString("WGID", sb.toString());
	}
}
