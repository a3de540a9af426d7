/*
 * Fills the ongoing status-bar layout with the billing-period start, the carrier name, and the
 * megabytes used in the period and today, for the base class to post. The base class calls
 * buildNotificationBar() each time it shows the entry, so every refresh builds a fresh RemoteViews
 * and sets icon.
 */
package com.elreNia.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.elreNia.R;
import com.elreNia.base.DataContext;
import com.elreNia.util.MathUtils;

import java.util.Calendar;

public class NotificationBarAccountFactory extends MobileCounterNotification {

	/**
	 * Powiadomienie w pasku z informacją o okresie rozliczeniowym
	 */
	public NotificationBarAccountFactory(Context context) {
		super(context);
	}

	@Override
	void buildNotificationBar() {
		//przygotowanie tekstu i preferencji z okresem rozliczeniowy
		String datePeriod = context.getApplicationContext().getString(R.string.m_date_period_since) + " ";
		// For a value laid out as year-month-day with dashes, the text after the last dash becomes
		// day, the text between the first and last dash becomes month, and the text before the
		// first dash becomes year. A non-empty value with no dash makes the substring calls throw.
		String periodDate=DataContext.getInstance(context).getMobileDateAccountPeriod();
		String day = "",
						month="",
						year="";
		if(periodDate.length()>0) {
			day = periodDate.substring(periodDate.lastIndexOf("-") + 1, periodDate.length());
			month = periodDate.substring(periodDate.indexOf("-") + 1, periodDate.lastIndexOf("-"));
			year = periodDate.substring(0, periodDate.indexOf("-"));
		}else{
			// With no stored period, the start shown is day 01 of the current month;
			// Calendar.MONTH counts from 0, hence the +1.
			Calendar g = Calendar.getInstance();
			day="01";
			month=String.valueOf(g.get(Calendar.MONTH) + 1);
			year=String.valueOf(g.get(Calendar.YEAR));
		}
		// A zero-padded month such as "07" parses as 7. A number outside 1 to 12 leaves month as
		// its digits, and non-numeric text throws NumberFormatException.
		switch (Integer.parseInt(month)){
			case 1: month = context.getApplicationContext().getString(R.string.month_01); break;
			case 2: month = context.getApplicationContext().getString(R.string.month_02); break;
			case 3: month = context.getApplicationContext().getString(R.string.month_03); break;
			case 4: month = context.getApplicationContext().getString(R.string.month_04); break;
			case 5: month = context.getApplicationContext().getString(R.string.month_05); break;
			case 6: month = context.getApplicationContext().getString(R.string.month_06); break;
			case 7: month = context.getApplicationContext().getString(R.string.month_07); break;
			case 8: month = context.getApplicationContext().getString(R.string.month_08); break;
			case 9: month = context.getApplicationContext().getString(R.string.month_09); break;
			case 10: month = context.getApplicationContext().getString(R.string.month_10); break;
			case 11: month = context.getApplicationContext().getString(R.string.month_11); break;
			case 12: month = context.getApplicationContext().getString(R.string.month_12); break;
		}
		String preference_period=day+" "+month;

		//Pobierz operatora komórkowego
		TelephonyManager telephonyManager =
						(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = telephonyManager.getNetworkOperatorName();
		// The carrier is shown in parentheses and upper case only when its name is at most 10
		// characters and the phone type is not 2; otherwise that text view is set to empty.
		if(operatorName != null && operatorName.length()<=10 && telephonyManager.getPhoneType() != 2){
			operatorName = " ("+operatorName.toUpperCase() + ")";
		}else{
			operatorName="";
		}

		double mobileEntity = MathUtils.roundToMB(DataContext.getInstance(context).getMobileEntity().getAccountPeriodMonth());
		double mobileEntity_today = MathUtils.roundToMB(DataContext.getInstance(context).getMobileEntity().getDayTraffic());

		icon = R.drawable.appicon_small;
		//RemoteViews
		contentView = new RemoteViews(context.getPackageName(), R.layout.notification_account);
		// Below API 11 the background and text colours are set explicitly in code; later versions
		// keep the layout's own colours.
		if (Build.VERSION.SDK_INT<11) {
			contentView.setInt(R.id.notifaccount, "setBackgroundColor", Color.rgb(215, 215, 215));
			contentView.setInt(R.id.textdatamain, "setTextColor", Color.rgb(0, 0, 0));
			contentView.setInt(R.id.carrier, "setTextColor", Color.rgb(60, 60, 60));
			contentView.setInt(R.id.textdata, "setTextColor", Color.rgb(60, 60, 60));
			contentView.setInt(R.id.valuedata, "setTextColor", Color.rgb(60, 60, 60));
			contentView.setInt(R.id.valuepercent, "setTextColor", Color.rgb(60, 60, 60));
			contentView.setInt(R.id.days, "setTextColor", Color.rgb(60, 60, 60));
		}
		//opis informacji o okresach rozliczeniowych
		datePeriod = context.getApplicationContext().getString(R.string.m_date_period_since);
		//podstawowy blok do ustawienia
		contentView.setTextViewText(R.id.fromperiod, datePeriod);//okres od
		// This shows the day, the month name and the year, for example "15 <month name>, <year>".
		contentView.setTextViewText(R.id.textdatamain, preference_period+", "+year);//data okresu
		contentView.setTextViewText(R.id.carrier, operatorName);//operator
		contentView.setTextViewText(R.id.textdata, context.getApplicationContext().getString(R.string.notification_total)+": ");
		contentView.setTextViewText(R.id.valuedata, String.valueOf(mobileEntity) + " MB, ");
		contentView.setTextViewText(R.id.valuepercent, context.getApplicationContext().getString(R.string.today)+": ");
		contentView.setTextViewText(R.id.days, String.valueOf(mobileEntity_today)+" MB");


	}

}
