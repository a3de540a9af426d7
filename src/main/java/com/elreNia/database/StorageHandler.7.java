package com.elreNia.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.elreNia.MobileCounter;
import com.elreNia.base.DataContext;
import com.elreNia.base.Entity;
import com.elreNia.interfaces.IEntity;
import com.elreNia.util.Device;
import com.elreNia.util.Logs;
import com.elreNia.util.Preference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The Class StorageHandler.
 * The main class for retrieving and storing data to the database
 */
public class StorageHandler implements IStorageHandler {

	/** The context of the module. */
	private Context context;
	
	/** The mobile traffic from last update. */
	private long MOBILE_VALUE_SESSION = 0;
	
	/** The wireless traffic from last update. */
	private long WIRELESS_VALUE_TO_SAVE = 0;
	
	/** The network handler. */
	private static INetworkHandler 	networkHandler;
	
	
	/* (non-Javadoc)
	 * @see com.elreNia.database.IStorageHandler#getNetworkTrafficForPeriod(int periodLength)
	 */
	@Override
	public IEntity[] getNetworkTrafficForPeriod(int periodLength) 
	{
		
		Entity [] waWrapper;
		Entity mobileEntity = new Entity ("M");
		Entity wirelessEntity = new Entity ("W");

		Date d = new Date();
		Calendar c = new GregorianCalendar();		
		c.setTime(d);
		
		// The cutoff is periodLength days before now. With 7, rows dated from seven days back
		// onward are summed.
		c.add(Calendar.DAY_OF_YEAR, -periodLength);

        // The zero-padded yyyy-MM-dd form makes text comparison against updstmp follow date order,
        // as long as updstmp is stored in the same form.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String displayDate = df.format(c.getTime());
        // One cursor serves both queries, and each finally block closes it before the next use.
        Cursor cursor2 = null;

        // Get mobile data
        long mtraffic = Device.getInstance(context).readMobileReceivedData() +	
		Device.getInstance(context).readMobileSentData();	
		
		// Only a reading above the stored start updates the session value. Otherwise the field
		// keeps whatever an earlier call set, and that value is still added to the sum below.
		if ((mtraffic - DataContext.getInstance(context).getMobileStartTransfer()) > 0)
			MOBILE_VALUE_SESSION = (mtraffic - DataContext.getInstance(context).getMobileStartTransfer());


		try {
			cursor2 = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '"+ displayDate + "'");
	 
			if (cursor2.moveToFirst()) {
				String tmp = String.valueOf(cursor2.getLong(0));

				try {
					if (tmp != null) mobileEntity.setAccountPeriodMonth(Long.parseLong(tmp) + MOBILE_VALUE_SESSION);
					else mobileEntity.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
				}  catch (NumberFormatException ex) {
					mobileEntity.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
                    Logs.getLogs(context).saveExceptionToFile(ex);
				}
			}

		} catch (Exception e) {
			Log.d("BLAD", e.getMessage(), e.getCause());
            Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
			if (cursor2 != null)
				if (!cursor2.isClosed())
					cursor2.close();
		}
		
		// Get wireless data
		long wtraffic = Device.getInstance(context).readWirelessData();	
	    	
		// When the wireless reading falls below the stored start, nothing is counted for this call
		// and the start is reset to the reading. With start 5000 and reading 1200, 0 is added and
		// later calls measure from 1200.
		if (wtraffic > (DataContext.getInstance(context).getWirelessStartTransfer()))	 
			WIRELESS_VALUE_TO_SAVE = (wtraffic - DataContext.getInstance(context).getWirelessStartTransfer());
		else if (wtraffic < (DataContext.getInstance(context).getWirelessStartTransfer()))
		{
			WIRELESS_VALUE_TO_SAVE = 0;
			DataContext.getInstance(context).setWirelessStartTransfer(wtraffic);
		}
		else 
		    WIRELESS_VALUE_TO_SAVE = 0;
        // query wireless traffic for the period
        try {
		cursor2 = networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('W') and updstmp >= '"+ displayDate + "'");		
		
		if (cursor2.moveToFirst()) {
			String tmp = String.valueOf(cursor2.getLong(0));
			try {
				if (tmp != null) wirelessEntity.setAccountPeriodMonth(Long.parseLong(tmp)+WIRELESS_VALUE_TO_SAVE);
				else wirelessEntity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE);
			} catch (NumberFormatException ex) {
				wirelessEntity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE);
                Logs.getLogs(context).saveExceptionToFile(ex);
			}
		}
        } catch (Exception e) {
            Log.d("BLAD", e.getMessage(), e.getCause());
            Logs.getLogs(context).saveExceptionToFile(e);
        } finally {
            if (cursor2 != null)
                if (!cursor2.isClosed())
                    cursor2.close();
        }

        // Wireless goes at index 0 and mobile at index 1.
        waWrapper = new Entity [2];
		waWrapper[0] = wirelessEntity;
		waWrapper[1] = mobileEntity;


		return waWrapper;		
	}

	/* (non-Javadoc)
	 * @see com.elreNia.database.IStorageHandler#requestMonthMobile()
	 */
	@Override
	public ArrayList<ArrayList> requestMonthMobile() {
		
		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> listTmobile = new ArrayList<Double>();
		ArrayList<Double> listTwireless = new ArrayList<Double>();
        ArrayList<Double> listThotspot = new ArrayList<Double>();
		Cursor cursor = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date();
		Calendar c = new GregorianCalendar();	
		c.setTime(d);
		c.set(Calendar.DATE, 1);
		String b_startmobile = df.format(c.getTime());
		Calendar c2 = new GregorianCalendar();	
		// Date.getMonth is zero-based, so subtracting one targets the previous month. In January
		// the lenient calendar rolls month -1 back to December of the prior year.
		c2.set(Calendar.MONTH,(d.getMonth()-1));
		df.format(c2.getTime());
		c2.set(Calendar.DATE, 1);
		String startMonth = df.format(c2.getTime());
		Preference preference = new Preference(MobileCounter.getInstance());
		// Hotspot rows are matched against this trimmed, lower-cased type name. They count only
		// when KHE reads exactly "Y".
		String KH_name = preference.readString("KHN").trim().toLowerCase();
		String KH_enabled = preference.readString("KHE");


		try {


            c = new GregorianCalendar();
            c.setTime(d);
            // The current-month sums stop at yesterday because today's traffic comes from the
            // in-memory day counters added to each sum.
            c.add(Calendar.DATE, -1);

			NetworkHandler nh =	new NetworkHandler(context.getApplicationContext());
			cursor = nh.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+ b_startmobile + "' and updstmp <='" + df.format(c.getTime()) + "' GROUP BY TYPE ");
			Double total = 0.0;

            // Each list holds the current month at index 0 and the previous month at index 1, and
            // callers read them by position.
            while (cursor.moveToNext()) {
				String rawvalue = String.valueOf(cursor.getLong(0));
				String rawtype = cursor.getString(1); 
				
				if (rawtype != null && rawtype.compareTo("M") == 0) 
				{

                    total = Double.parseDouble(rawvalue);			
					total  = total+DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic();

					
					listTmobile.add(total);

                }
				else if (rawtype != null && rawtype.compareTo("W") == 0) {

					total = Double.parseDouble(rawvalue);		
					total = total+DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic();
					
					listTwireless.add(total);

                }
                else if (rawtype != null && rawtype.compareTo(KH_name) == 0 && KH_enabled.equals("Y")) {
                    total = Double.parseDouble(rawvalue);
                    total = total+DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday();


                    listThotspot.add(total);
                }

			}


			// With no stored rows yet, index 0 still gets today's traffic, so the previous month
			// lands at index 1.
			if (listTmobile.isEmpty())
			    listTmobile.add(DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());
			
			if (listTwireless.isEmpty())
			    listTwireless.add(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());

            if (listThotspot.isEmpty() && KH_enabled.equals("Y"))
                listThotspot.add(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday());

            cursor = nh.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+ startMonth + "' and updstmp <'" + b_startmobile + "' GROUP BY TYPE");
							

			
			while (cursor.moveToNext()) {
				String rawvalue = String.valueOf(cursor.getLong(0));
				String rawtype = cursor.getString(1); 				
				if (rawtype != null && rawtype.compareTo("M") == 0) {

                    total = Double.parseDouble(rawvalue);				
					listTmobile.add(total);

                }
				else if (rawtype != null && rawtype.compareTo("W") == 0) {

					total = Double.parseDouble(rawvalue );				
					listTwireless.add(total);
                }
                else if (rawtype != null && rawtype.compareTo(KH_name) == 0 && KH_enabled.equals("Y")) {
                    total = Double.parseDouble(rawvalue );
                    total = total+DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday();

                    listThotspot.add(total);
                }
			}

			// Size 1 means no previous-month row came back, so 0.0 keeps index 1 present.
			if (listTmobile.size() == 1)
			    listTmobile.add(0.0);
			
			
			if (listTwireless.size() == 1)
			    listTwireless.add(0.0);

            if (listThotspot.size() == 1 && KH_enabled.equals("Y"))
                listThotspot.add(0.0);

        } finally {
			if (cursor != null)
				if (!cursor.isClosed())
					cursor.close();
		}      
		// The order is mobile, wireless, then hotspot only when enabled, so the result holds two
		// or three lists.
		result.add(listTmobile);
		result.add(listTwireless);
        if (KH_enabled.equals("Y"))
		    result.add(listThotspot);
		
		return result;	
	}


	/* (non-Javadoc)
	 * @see com.elreNia.database.IStorageHandler#requestTotal()
	 */
	@Override
	public ArrayList<ArrayList> requestTotal () {

		
		ArrayList<Double> totalM = new ArrayList<Double>();
		ArrayList<Double> totalW = new ArrayList<Double>();
		Cursor cursor = null;

		try {

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date d = new Date();
			NetworkHandler nh =	new NetworkHandler(context.getApplicationContext());


			Calendar c = new GregorianCalendar();
			c.setTime(d);
			// Sums stop at yesterday and today's in-memory traffic is added instead. With no rows,
			// each list holds today's value alone.
			c.add(Calendar.DATE, -1);


			// GROUP BY TYPE gives at most one row per type, so each list ends with a single
			// element.
			cursor = nh.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" AND updstmp<='"+ df.format(c.getTime())+ "' GROUP BY TYPE HAVING TYPE NOT NULL");

			while (cursor.moveToNext()) {

				String rawtype = cursor.getString(1); 
				String rawvalue = String.valueOf(cursor.getLong(0));
				if (rawtype != null && rawtype.compareTo("M") == 0) 
                {

                    double total = Double.parseDouble(rawvalue);
                    total = total+DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic();
                    totalM.add(total);

                }
                else if (rawtype != null && rawtype.compareTo("W") == 0) 
                {

                    double total = Double.parseDouble(rawvalue);
                    total = total+DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic();
                    totalW.add(total);
                }
			}


            
			if (totalM.isEmpty())
			    totalM.add(DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());			
			if (totalW.isEmpty())
			    totalW.add(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());


            
            
		}  finally {
			if (cursor != null)
				if (!cursor.isClosed())
					cursor.close();
		}

		// The order is mobile, then wireless, with no hotspot list here.
		ArrayList<ArrayList> list = new ArrayList<ArrayList>();
		list.add(totalM);
		list.add(totalW);
	
		return list;
		
	}


	/* (non-Javadoc)
	 * @see com.elreNia.database.IStorageHandler#requestPeriodBilling ()
	 */
	@Override
	public ArrayList<ArrayList> requestPeriodBilling () {
		
		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> listTmobile = new ArrayList<Double>();
		ArrayList<Double> listTwireless = new ArrayList<Double>();
        ArrayList<Double> listThotspot = new ArrayList<Double>();
        Preference preference = new Preference(MobileCounter.getInstance());
        String KH_name = preference.readString("KHN").trim().toLowerCase();
        String KH_enabled = preference.readString("KHE");

        NetworkHandler nh =	new NetworkHandler(context.getApplicationContext());

        Cursor cursor = null;

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");	
		String b_startMobile = DataContext.getInstance(MobileCounter.getInstance()).getMobileDateAccountPeriod();
		
		try {
			Calendar c = new GregorianCalendar();
			Date d = new Date();
			c.setTime(d);
			c.add(Calendar.DATE, -1);

            String yesterday = df.format(c.getTime());
			if (b_startMobile.length() > 0) {


			
				double total = 0;


				cursor = nh.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+ b_startMobile + "' AND updstmp<='" + yesterday+"' GROUP BY TYPE ");

				while (cursor.moveToNext())
                {
                            String rawvalue = String.valueOf(cursor.getLong(0));
                            String rawtype = cursor.getString(1);

                            if (rawtype != null && rawtype.compareTo("M") == 0)
                            {

                                total = Double.parseDouble(rawvalue);
                                total = total+DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic();

                                listTmobile.add(total);

                            }
                            else if (rawtype != null && rawtype.compareTo("W") == 0) {


                                total = Double.parseDouble(rawvalue);
                                total = total+DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic();
                                listTwireless.add(total);
                            }
                            else if (rawtype != null && rawtype.compareTo(KH_name) == 0 && KH_enabled.equals("Y")) {
                                total = Double.parseDouble(rawvalue);
                                total = total+DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday();
                                listThotspot.add(total);
                        }
                }

				
				if (listTmobile.isEmpty())
				    listTmobile.add(DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());
				if (listTwireless.isEmpty())
				    listTwireless.add(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());
				
				// The hotspot fallback is added whatever KHE holds, but the list reaches the
				// result only when KHE is "Y".
				if (listThotspot.isEmpty())
					listThotspot.add(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday());

				// A period start not in yyyy-MM-dd form throws here and skips the previous-period
				// query.
				Date d_mobile = df.parse(b_startMobile);
					
				c = new GregorianCalendar();	
				// The lower bound takes today's year and day of month, with the month set to one
				// before the period start's zero-based month. A start in month index 4 gives month
				// index 3.
				c.set(Calendar.MONTH,(d_mobile.getMonth()-1));
				df.format(c.getTime());

				cursor = nh.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+ df.format(c.getTime()) + "'" + " and updstmp <'" + b_startMobile + "' GROUP BY TYPE");
								
				while (cursor.moveToNext()) {
					String rawvalue = String.valueOf(cursor.getLong(0));
					String rawtype = cursor.getString(1); 				
					if (rawtype != null && rawtype.compareTo("M") == 0) {

						total = Double.parseDouble(rawvalue );
						listTmobile.add(total);

					}
					else if (rawtype != null && rawtype.compareTo("W") == 0){

                        total = Double.parseDouble(rawvalue);

						listTwireless.add(total);
					}
                    else if (rawtype != null && rawtype.compareTo(KH_name) == 0 && KH_enabled.equals("Y")) {
                        total = Double.parseDouble(rawvalue);
                        listThotspot.add(total);
                    }
				}

				// Index 1 holds the period before the start, and 0 fills it when no row came back.
				if (listTmobile.size() == 1)
				    listTmobile.add(0d);
				
				if (listTwireless.size() == 1)
				    listTwireless.add(0d);

                    if (listThotspot.size() == 1 && KH_enabled.equals("Y"))
                        listThotspot.add(0d);
                }
			else {
				// no account period start known
				return new ArrayList<ArrayList>();
			}
		} catch(ParseException e) {
			// an unparsable period start keeps the lists gathered so far
		} finally {
			if (cursor != null)
				if (!cursor.isClosed())
					cursor.close();
		}
		
		// Same order as requestMonthMobile: mobile, wireless, then hotspot when enabled.
		result.add(listTmobile);
		result.add(listTwireless);
        if (KH_enabled.equals("Y"))
		result.add(listThotspot);
		return result;	
	}
	

}
