/*
 * Builds the same progress-bar layout as the elapsed-progress variant, but its right-hand field
 * shows today's mobile traffic instead of a percentage. It reads today's bytes, the remaining
 * allowance, the original allowance and the expiry date from DataContext. The bar shows remaining
 * MB against the original allowance, and the day count is clamped at 0. Below Honeycomb the
 * colours are set explicitly.
 */
package com.elreNia.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.elreNia.R;
import com.elreNia.base.DataContext;
import com.elreNia.util.MathUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NotificationBarElapsedTodayProgressFactory  extends MobileCounterNotification {

	public NotificationBarElapsedTodayProgressFactory(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	@Override
	void buildNotificationBar() {
		
		double elapsedInputByte=DataContext.getInstance(context).getMobileEntity().getElapsedTransfer();
        // Today's mobile traffic in bytes; a zero or negative value falls back to roundToMB(0), as
        // the remaining allowance does below.
        double todayTraffic=DataContext.getInstance(context).getMobileEntity().getDayTraffic();
        double todayMB=0;

        if(todayTraffic>0){
            todayMB=MathUtils.roundToMB(todayTraffic);
        }else{
            todayMB=MathUtils.roundToMB(0);
        }

        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate=new Date();
		Date mobileParsedDateElapsedTransfer=DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
		Calendar calenarifitends=new GregorianCalendar();
		calenarifitends.setTime(mobileParsedDateElapsedTransfer);
		double elapsedMB;
		if(elapsedInputByte>0){	//sum in MB
			elapsedMB=MathUtils.roundToMB(elapsedInputByte);
		}else{	
			elapsedMB=MathUtils.roundToMB(0);
		}
		int days;
		// Counts days to expiry, including the expiry day. Expiry 2.5 days ahead gives 3 + 1 = 4.
		// Expiry 3.5 days past gives -3 + 1 = -2, which is clamped to 0 below.
		days= (int) Math.floor((mobileParsedDateElapsedTransfer.getTime()+(1000 * 60 * 60 *24) - currentDate.getTime())/(double)(1000 * 60 * 60 *24))+1;
		String ASPSettings = preference.readString("ASP");
		if(days<0){
			days=0;
		}
		if(calenarifitends.getTime().getTime()<currentDate.getTime() && ASPSettings!=null && ASPSettings.compareTo("Y")!=0){
			icon=R.drawable.appicon_small;
		}else{
			icon=R.drawable.appicon_small;
		}
		
		// Original allowance in MB, truncated to int; it is the progress bar maximum.
		int maximal=(int)MathUtils.roundToMB(DataContext.getInstance(context).getMobileOriginalElapsedTransfer());
		int percent=maximal > 0 ? (int)(elapsedMB*100/maximal) : 0;
		String percentOut=String.valueOf(percent)+"%";
		
		contentView=new RemoteViews(context.getPackageName(), R.layout.notificationelapsedprogress);
		// The bar still tracks remaining allowance, not today's use.
		contentView.setProgressBar(R.id.progressBarElapsed, maximal, (int) elapsedMB, false);

		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ){

			contentView.setInt(R.id.notifbarelapsedprog, "setBackgroundColor", Color.rgb(215, 215, 215));
			contentView.setInt(R.id.textdata, "setTextColor", Color.rgb(60, 60, 60));
			contentView.setInt(R.id.valuedata, "setTextColor", Color.rgb(60, 60, 60));
			contentView.setInt(R.id.valuepercent, "setTextColor", Color.rgb(218, 0, 10));
			contentView.setInt(R.id.days, "setTextColor", Color.rgb(60, 60, 60));

		}
		// Set after the version check, so orange wins on all versions; here it colours today's
		// traffic.
		contentView.setInt(R.id.valuepercent, "setTextColor", Color.rgb(255, 127, 0));

		// textdata holds the remaining/original figure, and valuedata holds the today label beside
		// it.
		contentView.setTextViewText(R.id.textdata, " "+elapsedMB+"/"+maximal+" MB");
		contentView.setTextViewText(R.id.valuedata, " "+context.getApplicationContext().getString(R.string.today));
		// The view named valuepercent holds today's MB in this variant.
		contentView.setTextViewText(R.id.valuepercent, " " + todayMB + " MB");
		contentView.setTextViewText(R.id.days, " " +days+" "+context.getString(R.string.notification_days));
		 
	}

}
