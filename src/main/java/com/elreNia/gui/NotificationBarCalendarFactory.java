/*
 * Builds a status-bar notification that shows mobile ("GSM") and Wi-Fi traffic for today, for the
 * calendar month and in total. buildNotificationBar fills the icon and contentView fields
 * inherited from MobileCounterNotification. It reads six counters from the DataContext singleton
 * and rounds each into a value and unit with MathUtils.roundedCalculatedEntity. It then writes a
 * label/value pair into each of three rows of the layout. On versions older than Honeycomb it
 * first sets a light grey background and black text.
 */
package com.elreNia.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.elreNia.R;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.base.DataContext;
import com.elreNia.util.MathUtils;

public class NotificationBarCalendarFactory extends MobileCounterNotification {

	public NotificationBarCalendarFactory(Context context) {
		super(context);
	}

	/**
	 * The icon is fixed here and does not depend on any traffic value.
	 */
	@SuppressLint("NewApi")
	@Override
	void buildNotificationBar() {

		icon=R.drawable.appicon;

		contentView=new RemoteViews(context.getPackageName(), R.layout.notificationappcal);

		// Only below Honeycomb are the background and all six text views recoloured explicitly;
		// newer versions keep the colours the layout defines.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ){

			contentView.setInt(R.id.notifcal, "setBackgroundColor", Color.rgb(215, 215, 215));
			contentView.setInt(R.id.textToday, "setTextColor", Color.rgb(0, 0, 0));
			contentView.setInt(R.id.valueToday, "setTextColor", Color.rgb(0, 0, 0));
			contentView.setInt(R.id.textdata, "setTextColor", Color.rgb(0, 0, 0));
			contentView.setInt(R.id.valuedata, "setTextColor", Color.rgb(0, 0, 0));
			contentView.setInt(R.id.textdate, "setTextColor", Color.rgb(0, 0, 0));
			contentView.setInt(R.id.valuedate, "setTextColor", Color.rgb(0, 0, 0));


		}

        // Each counter carries its own unit from roundedCalculatedEntity, so the today, month and
        // total rows may show different units.
        CalculatedEntity mobileMonthEntity  = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileEntity().getCalendarMonthTransfer());
        CalculatedEntity wifiMonthEntity    = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getWirelessEntity().getCalendarMonthTransfer());
        CalculatedEntity mobileTodayEntity  = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileEntity().getDayTraffic());
        CalculatedEntity wifiTodayEntity    = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getWirelessEntity().getDayTraffic());
        CalculatedEntity mobileTotalEntity  = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileEntity().getTotalTransfer());
        CalculatedEntity wifiTotalEntity    = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getWirelessEntity().getTotalTransfer());

        contentView.setTextViewText(R.id.textToday, context.getApplicationContext().getString(R.string.notification_today));
        // Value text has the form " GSM: <value> <unit>, WIFI: <value> <unit>" with a leading
        // space; the month and total rows repeat the same pattern.
        contentView.setTextViewText(R.id.valueToday, " GSM: "+mobileTodayEntity.getValue()+" "+mobileTodayEntity.getUnit().getName() + ", WIFI: " + wifiTodayEntity.getValue() + " " + wifiTodayEntity.getUnit().getName());

		contentView.setTextViewText(R.id.textdata, context.getApplicationContext().getString(R.string.notification_month));
        contentView.setTextViewText(R.id.valuedata, " GSM: "+mobileMonthEntity.getValue()+" "+mobileMonthEntity.getUnit().getName() + ", WIFI: " + wifiMonthEntity.getValue() + " " + wifiMonthEntity.getUnit().getName());

		// The textdate/valuedate views hold the all-time total here, not a date.
		contentView.setTextViewText(R.id.textdate, context.getApplicationContext().getString(R.string.notification_total));
        contentView.setTextViewText(R.id.valuedate, " GSM: "+mobileTotalEntity.getValue()+" "+mobileTotalEntity.getUnit().getName() + ", WIFI: " + wifiTotalEntity.getValue() + " " + wifiTotalEntity.getUnit().getName());

	}

}
