/*
 * Builds a text notification about the mobile data allowance: the remaining megabytes, the expiry
 * date and the days left. It reads the remaining bytes and the expiry date from DataContext. It
 * picks the icon from the expiry and the ASP preference. It then fills the layout in one of three
 * cases: allowance expired less than a day ago (with a warning row), allowance still active, or a
 * blank view with a title only.
 */
package com.elreNia.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.elreNia.R;
import com.elreNia.base.DataContext;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.MathUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NotificationBarElapsedFactory extends MobileCounterNotification {

	public NotificationBarElapsedFactory(Context context) {
		super(context);

	}

	@SuppressLint("NewApi")
	@Override
	void buildNotificationBar() {
		// Remaining mobile allowance in bytes; a zero or negative value is shown as roundToMB(0).
		double elapsedInputByte = DataContext.getInstance(context).getMobileEntity().getElapsedTransfer();
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate=new Date();
		// The expiry date drives the day count, the icon and the choice among the three text cases
		// below.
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
		// Counts whole days to expiry, including the expiry day. The division rounds down, so an
		// expiry 2.5 days ahead gives 3.5 → 3, plus 1 = 4 days.
		days= (int) Math.floor((mobileParsedDateElapsedTransfer.getTime()+(1000 * 60 * 60 *24) - currentDate.getTime())/(double)(1000 * 60 * 60 *24))+1;
		// The ASP value is read through the inherited preference helper and only affects the icon.
		String ASPSettings = preference.readString("ASP");

		// The alternate icon appiconc is used only when the expiry time has already passed and ASP
		// is set to something other than Y; a missing ASP keeps the normal icon.
		if(calenarifitends.getTime().getTime()<currentDate.getTime() && ASPSettings!=null && ASPSettings.compareTo("Y")!=0){
			icon=R.drawable.appiconc;
		}else{
			icon=R.drawable.appicon;
		}
		
		contentView=new RemoteViews(context.getPackageName(), R.layout.notificationapp);

		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ){

			contentView.setInt(R.id.notifapp, "setBackgroundColor", Color.rgb(215, 215, 215));
			contentView.setInt(R.id.textdata, "setTextColor", Color.rgb(0, 0, 0));
			contentView.setInt(R.id.valuedata, "setTextColor", Color.rgb(0, 0, 0));
			contentView.setInt(R.id.textdate, "setTextColor", Color.rgb(0, 0, 0));
			contentView.setInt(R.id.valuedate, "setTextColor", Color.rgb(0, 0, 0));
			contentView.setInt(R.id.textwarning, "setTextColor", Color.rgb(218, 0, 10));

		}

		// Case 1: expiry passed less than a day ago and allowance is left. For example, expiry 6
		// hours ago puts expiry+24h 18h ahead, so this branch runs and days is floor(0.75)+1 = 1.
		if(mobileParsedDateElapsedTransfer.getTime()+(1000 * 60 * 60 *24) > currentDate.getTime() && calenarifitends.getTime().getTime()<currentDate.getTime() && elapsedInputByte>0) {

			contentView.setTextViewText(R.id.textdata,
					context.getApplicationContext().getString(R.string.notification_text_data) + " ");
			contentView.setTextViewText(R.id.valuedata, " " + elapsedMB + " MB");


			contentView.setTextViewText(R.id.textdate,
					context.getApplicationContext().getString(R.string.notification_text_date) + " ");
			contentView.setTextViewText(R.id.valuedate, " " + sdf.format(mobileParsedDateElapsedTransfer) + " (" + days + " " + context.getApplicationContext().getString(R.string.notification_days) + ")");

			contentView.setTextViewText(R.id.textwarning, context.getApplicationContext().getString(R.string.notification_text_expire) + " ");

		}else{
			

			// Case 2: expiry not yet reached and allowance is left. Labels lack the trailing space
			// used in case 1, and textwarning is not set.
			if(mobileParsedDateElapsedTransfer.getTime()+(1000 * 60 * 60 *24) > currentDate.getTime() && elapsedInputByte>0) {
				
				contentView.setTextViewText(R.id.textdata,  context.getApplicationContext().getString(R.string.notification_text_data));
				contentView.setTextViewText(R.id.valuedata," "+ elapsedMB+" MB");
				
				contentView.setTextViewText(R.id.textdate,context.getApplicationContext().getString(R.string.notification_text_date));
				contentView.setTextViewText(R.id.valuedate," "+ sdf.format(mobileParsedDateElapsedTransfer)+" ("+days +" " + context.getApplicationContext().getString(R.string.notification_days) +")");

				 
			}else{
				// Case 3: no allowance left, or expiry more than a day past. Data rows are
				// blanked, and the date label shows one of two fixed titles chosen by
				// ServiceStub.aktywowano.
				contentView.setTextViewText(R.id.textdata, "");
				contentView.setTextViewText(R.id.valuedata,"");
				contentView.setTextViewText(R.id.textdate, ServiceStub.aktywowano(context.getApplicationContext())?"Mobile Counter Pro":"Mobile Counter");
				contentView.setTextViewText(R.id.valuedate,"");

			}

			
		}



	}

}
