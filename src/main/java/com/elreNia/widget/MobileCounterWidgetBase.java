package com.elreNia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elreNia.R;
import com.elreNia.base.WidgetUnit;
import com.elreNia.interfaces.IObserver;
import com.elreNia.interfaces.IWidgetLayout;
import com.elreNia.util.FileUtil;
import com.elreNia.util.Preference;

import java.util.ArrayList;

/**
 * What the two home-screen widget providers share. Each widget is drawn in the style and colours
 * that its configuration screen saved for its id (util/FileUtil), by the style class named there,
 * and the bitmap goes into the widget_standard layout. A tap opens the app when "TWTO" is "Y" and
 * refreshes the widgets otherwise, as WidgetConfigurationBase wires it. As observers of
 * BaseService the providers redraw every placed widget of their kind on each update.
 */
public abstract class MobileCounterWidgetBase extends AppWidgetProvider implements IObserver {

	/**
	 * Action of the tap that opens the main activity.
	 */
	public static final String ACTION_WIDGET_OPEN = "com.elreNia.widget.ACTION_WIDGET_OPEN";
	/**
	 * Action of the tap that refreshes the traffic and redraws the widgets.
	 */
	public static final String ACTION_WIDGET_REFRESH = "com.elreNia.widget.ACTION_WIDGET_REFRESH";

	/**
	 * Set by shutdownObserver: this observer no longer redraws on update.
	 */
	private volatile boolean shutdown = false;

	/**
	 * The style a widget of this kind falls back to when its saved style name is unknown, as the
	 * configuration screen's list does.
	 */
	abstract IWidgetLayout createDefaultLayout(Context context, WidgetUnit widgetUnit);

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Context appContext = context.getApplicationContext();
		new RefreshTraffic(appContext).update(appContext);
		redraw(appContext, appWidgetManager, appWidgetIds);
	}

	/**
	 * A removed widget's saved style goes with it.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			FileUtil.removeWidget(appWidgetId, context.getApplicationContext());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_WIDGET_REFRESH.equals(intent.getAction())) {
			// Both kinds send their refresh tap here (to MobileCounterWidget): both are redrawn.
			Context appContext = context.getApplicationContext();
			new RefreshTraffic(appContext).update(appContext);
			new MobileCounterWidget().update(appContext);
			new MobileCounterWidgetSmall().update(appContext);
			Toast.makeText(appContext, R.string.data_refreshed, Toast.LENGTH_SHORT).show();
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Redraws every placed widget of this kind.
	 */
	@Override
	public void update(Context... context) {
		if (shutdown || context == null || context.length == 0 || context[0] == null) {
			return;
		}
		Context appContext = context[0].getApplicationContext();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
		if (appWidgetManager == null) {
			return;
		}
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, getClass()));
		redraw(appContext, appWidgetManager, appWidgetIds);
	}

	@Override
	public void shutdownObserver() {
		shutdown = true;
	}

	/**
	 * A widget that has no saved style yet is left to its configuration screen, which pushes its
	 * first picture.
	 */
	private void redraw(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (appWidgetIds == null || appWidgetIds.length == 0) {
			return;
		}
		ArrayList<WidgetUnit> widgetUnits = FileUtil.readWidgetConfiguration(context);
		for (int appWidgetId : appWidgetIds) {
			WidgetUnit widgetUnit = savedWidgetUnit(widgetUnits, appWidgetId);
			if (widgetUnit == null) {
				continue;
			}
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_standard);
			views.setImageViewBitmap(R.id.ImageView01, createLayout(context, widgetUnit).getWidgetLayout());
			views.setOnClickPendingIntent(R.id.widget, tapIntent(context));
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Saving a widget again adds another record for its id; the last one is the current.
	 */
	private static WidgetUnit savedWidgetUnit(ArrayList<WidgetUnit> widgetUnits, int appWidgetId) {
		WidgetUnit found = null;
		for (WidgetUnit widgetUnit : widgetUnits) {
			if (widgetUnit.getWidgetId() == appWidgetId) {
				found = widgetUnit;
			}
		}
		return found;
	}

	/**
	 * The style class that the saved name stands for, as WidgetConfigurationBase.loadWidgetLayout
	 * creates them.
	 */
	private IWidgetLayout createLayout(Context context, WidgetUnit widgetUnit) {
		String className = widgetUnit.getClassName();
		if ("StyleDayMonthGSM12".equals(className)) {
			return new StyleDayMonthGSM12(context, widgetUnit);
		} else if ("StyleElapsed12".equals(className)) {
			return new StyleElapsed12(context, widgetUnit);
		} else if ("StyleElapsed12Circle".equals(className)) {
			return new StyleElapsed12Circle(context, widgetUnit);
		} else if ("StyleDayMonthWIFI12".equals(className)) {
			return new StyleDayMonthWIFI12(context, widgetUnit);
		} else if ("StyleDayMonthGSMWIFI12".equals(className)) {
			return new StyleDayMonthGSMWIFI12(context, widgetUnit);
		} else if ("StyleAccountGSMPeriod12".equals(className)) {
			return new StyleAccountGSMPeriod12(context, widgetUnit);
		} else if ("ICSStyleDayMonthGSM12".equals(className)) {
			return new ICSStyleDayMonthGSM12(context, widgetUnit);
		} else if ("ICSStyleDayMonthWIFI12".equals(className)) {
			return new ICSStyleDayMonthWIFI12(context, widgetUnit);
		} else if ("StyleTodayElapsed12".equals(className)) {
			return new StyleTodayElapsed12(context, widgetUnit);
		} else if ("StyleDayMonthGSM11".equals(className)) {
			return new StyleDayMonthGSM11(context, widgetUnit);
		} else if ("StyleDayMonthWIFI11".equals(className)) {
			return new StyleDayMonthWIFI11(context, widgetUnit);
		} else if ("StyleElapsedGSM11".equals(className)) {
			return new StyleElapsedGSM11(context, widgetUnit);
		} else if ("StyleAccountGSM11".equals(className)) {
			return new StyleAccountGSM11(context, widgetUnit);
		}
		return createDefaultLayout(context, widgetUnit);
	}

	/**
	 * "TWTO" "Y": a tap opens the main activity (ACTION_WIDGET_OPEN); otherwise it sends
	 * ACTION_WIDGET_REFRESH to MobileCounterWidget.
	 */
	private static PendingIntent tapIntent(Context context) {
		String tapToOpen = new Preference(context).readString("TWTO");
		if (tapToOpen.equals("Y")) {
			Intent open = new Intent(ACTION_WIDGET_OPEN);
			open.addCategory(Intent.CATEGORY_LAUNCHER);
			open.setComponent(new ComponentName(context.getPackageName(),
					context.getPackageName() + ".MobileCounter"));
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return PendingIntent.getActivity(context, 0, open, 0);
		}
		Intent refresh = new Intent(context, MobileCounterWidget.class);
		refresh.setAction(ACTION_WIDGET_REFRESH);
		return PendingIntent.getBroadcast(context, 0, refresh, 0);
	}
}
