/*
 * Builds a notification with the mobile traffic in MB for the calendar month and for today. The
 * carrier name is appended when it is short and the phone is not CDMA. Values come from
 * DataContext and MathUtils.roundToMB and are written into the notification_gsm layout, with
 * explicit colours below Honeycomb.
 */
package com.elreNia.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.elreNia.R;
import com.elreNia.base.DataContext;
import com.elreNia.util.MathUtils;

public class NotificationBarGSMFactory extends MobileCounterNotification{

	public NotificationBarGSMFactory(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	@Override
	void buildNotificationBar() {
		
		// Both values are plain MB from roundToMB, unlike the calendar variant, which picks a unit
		// per value.
		double monthMB = MathUtils.roundToMB(DataContext.getInstance(context).getMobileEntity().getCalendarMonthTransfer());
        double todayMB = MathUtils.roundToMB(DataContext.getInstance(context).getMobileEntity().getDayTraffic());
        icon=R.drawable.appicon_small;

        contentView=new RemoteViews(context.getPackageName(), R.layout.notification_gsm);

        // Below Honeycomb the background and all six text views are recoloured; the title stays
        // black and the rest is dark grey.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ){

            contentView.setInt(R.id.notifbargsm, "setBackgroundColor", Color.rgb(215, 215, 215));

            contentView.setInt(R.id.textdatamain, "setTextColor", Color.rgb(0, 0, 0));
            contentView.setInt(R.id.carrier, "setTextColor", Color.rgb(60, 60, 60));
            contentView.setInt(R.id.textdata, "setTextColor", Color.rgb(60, 60, 60));
            contentView.setInt(R.id.valuedata, "setTextColor", Color.rgb(60, 60, 60));
            contentView.setInt(R.id.valuepercent, "setTextColor", Color.rgb(60, 60, 60));
            contentView.setInt(R.id.days, "setTextColor", Color.rgb(60, 60, 60));

        }
        String carrier = "";
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String carrierName =telephonyManager.getNetworkOperatorName();
        // The carrier is appended only when the operator name is non-null, at most 10 characters
        // long, and the phone type is not CDMA. For example, "abc" becomes " (ABC)"; otherwise it
        // stays empty.
        if (carrierName!=null && carrierName.length()<=10){
          if (telephonyManager.getPhoneType()!=TelephonyManager.PHONE_TYPE_CDMA) carrier = " ("+carrierName.toUpperCase()+")";
        }


        contentView.setTextViewText(R.id.textdatamain, context.getApplicationContext().getString(R.string.notification_text_mobile_transfer));
        contentView.setTextViewText(R.id.carrier, carrier);
		// The layout's valuepercent and days views are reused here for the today label and today's
		// MB.
		contentView.setTextViewText(R.id.textdata, context.getString(R.string.month) + ": ");
		contentView.setTextViewText(R.id.valuedata, monthMB+ " MB, ");
		contentView.setTextViewText(R.id.valuepercent, context.getString(R.string.today) + ": ");
		contentView.setTextViewText(R.id.days, todayMB + " MB");

	}
}
