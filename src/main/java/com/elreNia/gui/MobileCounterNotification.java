/*
 * Keeps the app's notifications in step with saved preferences and current usage. It manages an
 * ongoing status-bar entry whose layout a subclass fills in. It also sends one-shot alerts for a
 * low remaining transfer or few days left, for no data left, for a daily limit being reached, and
 * for an expired trial. The constructor caches the application context, creates the Android 8+
 * channel and then calls update(). update() is also the IObserver entry point: it decides from
 * preference keys and ServiceStub.aktywowano what to post or cancel. Most alerts record a Y/N flag
 * in Preference so that repeated update() calls do not send them again until the flag is reset.
 */
package com.elreNia.gui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.widget.RemoteViews;

import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.base.CalculatedEntity;
import com.elreNia.base.DataContext;
import com.elreNia.interfaces.IObserver;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.MathUtils;
import com.elreNia.util.NetworkStatus;
import com.elreNia.util.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class MobileCounterNotification implements IObserver {

    protected Preference preference;

    /**
     * Static, so the context stored by the most recently constructed instance is shared by every
     * instance and read by subclasses. Storing getApplicationContext() means this static field
     * never holds an activity.
     */
    protected static Context context;
    protected RemoteViews contentView;
    protected int icon;
    private static Notification dataExceedNotification;
    /**
     * These are static, so they are shared across instances. A non-null applicationNotification is
     * how update() and hideInNotification() tell that the ongoing entry has been built at least
     * once in this process.
     */
    private static Notification applicationNotification;
    private static Notification dataExceedNotifInterval;

    private NotificationManager notificationManager;
    /**
     * These ids go to notify() and cancel(). Posting again with the same id replaces the earlier
     * notification instead of adding another, so the special-time and no-data alerts (both
     * NOTIFICATION_DATA_EXCEED) replace each other.
     */
    private static final int NOTIFICATION_APPLICATION = 1;
    private static final int NOTIFICATION_DATA_EXCEED = 2;
    private static final int NOTIFICATION_DATA_EXCEED_INTERVAL = 3;
    private static final int NOTIFICATION_TRIAL_VERSION = 4;
    /**
     * The same id is used to create the channel and to build every API 26+ notification; the two
     * must match, because Android 8+ does not display notifications posted to a channel that was
     * never created.
     */
    String NOTIFICATION_CHANNEL_ID = "mc_ch_id_02";

    /**
     * Klasa pochodna musi w buildNotificationBar() przygotować contentView (RemoteViews)
     * oraz ikonę, która będzie widoczna w pasku powiadomień.
     *
     * @see Preference KIiN
     */
    public MobileCounterNotification(Context context) { 
        MobileCounterNotification.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.preference = new Preference(context);

        // The channel is created before update() so that the first post on Android 8+ already has
        // a channel to go to. Because update() runs here, a subclass's buildNotificationBar() runs
        // before the subclass's own constructor body and field initializers, so it must not rely
        // on them.
        initNotificationChannel();
        update();
    }

    /**
     * Przygotowuje widok (contentView) i ikonę powiadomienia w pasku
     */
    abstract void buildNotificationBar();

    /**
     * Asks the subclass to rebuild contentView and icon, then wraps the view in an ongoing
     * notification under NOTIFICATION_APPLICATION. Each call replaces the previous entry. Three
     * paths cover API below 16, 16 to 25, and 26+; the channel-aware Builder constructor exists
     * only from 26.
     */
    private void showInNotification(){
         buildNotificationBar(); 

        //wspólna konfiguracja RemoteViews do dalszej konfiguracji notification
        contentView.setImageViewResource(R.id.image, R.drawable.appicon);

        if (Build.VERSION.SDK_INT < 16) {
            // The subclass's icon field is used only on this pre-16 path; the builder paths below
            // use R.drawable.appicon.
            applicationNotification = new Notification(icon, "", System.currentTimeMillis());
            Intent notificationIntent = new Intent(context, MobileCounter.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            applicationNotification.contentIntent = contentIntent;
            // FLAG_NO_CLEAR keeps the entry through "clear all", and FLAG_ONGOING_EVENT marks it
            // as ongoing, so the user cannot dismiss it.
            applicationNotification.flags |= Notification.FLAG_NO_CLEAR; 
            applicationNotification.flags |= Notification.FLAG_ONGOING_EVENT; 
            applicationNotification.tickerText = null;

            applicationNotification.contentView = contentView; 
            if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_APPLICATION, applicationNotification);
            }
        } else {
            if(Build.VERSION.SDK_INT > 25) {
                //powiadomienie dla Androida 8

                final Intent notificationIntent = new Intent(context, MobileCounter.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                String channelId = NOTIFICATION_CHANNEL_ID;

                applicationNotification = new Notification.Builder(context, channelId)
                        .setContent(contentView)
                        .setOnlyAlertOnce(true)
                        .setSmallIcon(R.drawable.appicon)
                        .setContentIntent(contentIntent).build();

                applicationNotification.flags |= Notification.FLAG_NO_CLEAR;//turn non swipe away.
                applicationNotification.flags |= Notification.FLAG_ONGOING_EVENT; //Turning ongoing state
                applicationNotification.tickerText = null;

                if (notificationManager != null) {
                    notificationManager.notify(NOTIFICATION_APPLICATION, applicationNotification);
                }

            } else {
                //Android 4.1
                Intent notificationIntent = new Intent(context, MobileCounter.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                applicationNotification = new Notification.Builder(context)
                        .setContent(contentView)
                        .setSmallIcon(R.drawable.appicon)
                        .setContentIntent(contentIntent).build();

                applicationNotification.flags |= Notification.FLAG_NO_CLEAR;
                applicationNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                applicationNotification.tickerText = null;

                if (notificationManager != null) {
                    notificationManager.notify(NOTIFICATION_APPLICATION, applicationNotification);
                }
            }
        }
    }

    private void hideInNotification(){
        // applicationNotification is static and never set back to null here, so once it has been
        // shown, every later hide issues a cancel even if the entry is already gone.
        if (applicationNotification!=null) {
            notificationManager.cancel(NOTIFICATION_APPLICATION);
        }
    }

    @Override
    public void update(Context... context) {
        // KIiN picks visibility: 0 hides; 1 always shows; 2 shows if mobile or wireless is
        // enabled; 3 only with mobile; 4 only with wireless. Any other positive value hides when
        // aktywowano is true, and negative values leave the entry unchanged.
        int showOption = preference.readInt("KIiN");
        // When aktywowano returns true, the network rules and the special-time and interval checks
        // run. When it returns false, KIiN alone decides the entry, and the trial notice may be
        // sent.
        boolean serviceShutdown=ServiceStub.aktywowano(MobileCounterNotification.context);

        if(serviceShutdown) {
            // This runs before visibility is decided, so low-transfer and days-left alerts fire
            // whatever KIiN says.
            displayNotificationAlarmAtSpecialTime();
            String hideInNoConnection= preference.readString("KHIN");
            boolean wlanOn = NetworkStatus.isWirelessEnabled(MobileCounterNotification.context);
            boolean internetOn = NetworkStatus.isMobileEnabled(MobileCounterNotification.context);

            if (showOption > 0) { //gdy powiadomienia nie jest na wyłączone
                // Example: KIiN 3 with only wireless enabled makes every clause false, so the
                // entry is hidden by the else branch.
                if (showOption == 1 ||
                        (showOption == 2 && ((internetOn) || (wlanOn))) ||
                        (showOption == 3 && (internetOn)) ||
                        (showOption == 4 && (wlanOn))) {
                    //pokaż
                    showInNotification();

                } else if(showOption==-1 && (   //powiadomienie zależne od sieci
                        (hideInNoConnection.compareTo("Y")==0 && (wlanOn || internetOn)) ||
                        (hideInNoConnection.compareTo("Y")!=0)
                )){
                    showInNotification();
                } else {
                    hideInNotification();
                }
            } else if(showOption==0){
                //nie pokazuj
                hideInNotification();
            }
        }else {
            if (showOption > 0) {
                // Network state is ignored here: any positive KIiN shows the entry.
                showInNotification();
            } else if (showOption == 0 && applicationNotification != null) {
                notificationManager.cancel(NOTIFICATION_APPLICATION);
            }
        }


        String aktywujSprawdzanieLimitu = preference.readString("ASP");
        String limitWarning=preference.readString("AWN");

        // wysłanie komunikatu do okna powiadomień o braku danych, jeśli zajdzie potrzeba
        if(serviceShutdown && limitWarning.equals("Y")){
            displayNotificationAlarmWhenNoData();
        }else if(!serviceShutdown && aktywujSprawdzanieLimitu.compareTo("Y") != 0) {
            displayNotificationAlarmWhenNoData();
        }

        //po każdym wybudzeniu usługi sprawdzenie czy komunikat ma być pokazywany
        String aktywujIntervalLimit = preference.readString("KAWI");
        if(serviceShutdown && aktywujIntervalLimit.equals("Y")){
            displayIntervalDataExceedNotification(); //sprawdzenie czy powiadomienie interwalu ma być pokazane
        }

        //w wersji trial, dodaj informację o wygaśnięciu wersji
        String packageName= MobileCounterNotification.context.getApplicationContext().getPackageName();
        // The trial notice is considered only when the app runs under the trial package name.
        if(packageName.equals("com.mobileCounterTrial")) {
            String expiredTrial = preference.readString("KETN");
            //jeśli wersja nie jest aktywna i komunikat nie był jeszcze pokazany
            if(!serviceShutdown && expiredTrial.equals("")) {
                // KETN is written before posting, so later calls see it as Y and this code does
                // not send the notice again.
                preference.writeString("KETN", "Y");
                trialVersionExpiredNotification();
            }
        }
    }

    /**
     * Posts the expired-trial notice under its own id, so it stays separate from the usage alerts.
     * FLAG_AUTO_CANCEL removes it when the user taps it.
     */
    public void trialVersionExpiredNotification(){
        //powiadomienie o wygaśnięciu wersji testowej
        if(Build.VERSION.SDK_INT > 25){

            int ledColor= Color.parseColor("#08131A");//akcent

            final Intent notificationIntent = new Intent(context, MobileCounter.class);
            final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Notification notif = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Trial version expired !!!")
                    .setContentText("You can buy Pro version on Google Play")
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.appicon)
                    .setContentIntent(contentIntent)
                    .setColor(ledColor).build();

            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            notif.flags |= Notification.FLAG_ONGOING_EVENT;
            notif.number = NOTIFICATION_TRIAL_VERSION;
            notif.tickerText = context.getApplicationContext().getString(R.string.notification_title);

            notificationManager.notify(NOTIFICATION_TRIAL_VERSION, notif);
        } else {

            Intent notificationIntent = new Intent(context, MobileCounter.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            Notification notif = new Notification.Builder(context)
                    .setContentTitle("Trial version expired !!!")
                    .setContentText("You can buy Pro version on Google Play")
                    .setSmallIcon(R.drawable.appicon)
                    .setContentIntent(contentIntent).build();
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            notif.flags |= Notification.FLAG_ONGOING_EVENT;
            notif.number = NOTIFICATION_TRIAL_VERSION;
            notif.tickerText = context.getApplicationContext().getString(R.string.notification_title);

            notificationManager.notify(NOTIFICATION_TRIAL_VERSION, notif);
        }
    }

    //wysłanie komunikatu na ekran o osiągnięciu limitu w przedziale
    public void displayIntervalDataExceedNotification(){

        // The daily-limit warning uses KIN as a two-state flag and KILD as a timestamp. An armed
        // call stores KIN N with KILD set to now. A later call with KIN N, after the start of
        // KILD's day and with today's traffic at or above KIST, posts the warning. It then pushes
        // KILD a day ahead and sets KIN to Y, so the next re-arm waits for that day. A KIST of 0
        // or less turns the whole check off.
        int intervalLimit= preference.readInt("KIST");
        if(intervalLimit<=0){
            //jeśli interwał nie jest ustawiony, opuszczam komunikat
            return;
        }

        long elapsed = DataContext.getInstance(context).getMobileEntity().getElapsedTransfer();
        //data ostatniego sprawdzenia limitu interwału
        long lastTimeExceedIntervalDate=preference.readLong("KILD");
        Date lastTimeExceedIntervalDate2=new Date(lastTimeExceedIntervalDate);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        //żeby nie było różnicy czasu
        Date lastTimeExceedIntervalDate3 ;
        try{
            // Formatting and parsing with "yyyy-MM-dd" drops the time of day. For example, a KILD
            // at 18:30 becomes 00:00 of the same day, so the "now >" tests below pass from the
            // start of that day.
            lastTimeExceedIntervalDate3 = (Date) format.parse(format.format(lastTimeExceedIntervalDate2));
        } catch (ParseException e) {
            // If parsing fails, the fallback is this moment one day back, which lets both
            // branches' time tests pass at once.
            Calendar g = Calendar.getInstance();
            g.setTime(new Date());
            g.add(Calendar.DATE, -1);
            lastTimeExceedIntervalDate3 = g.getTime();
        }

        String time_exceeded = preference.readString("KIN");//czy przekroczył
        // This is the arming branch, taken when transfer remains and KIN reads Y or empty. It
        // writes KIN N and records the time in KILD and the elapsed transfer in KILT; KILT is not
        // read in this method.
        if( (elapsed>0) && ( (time_exceeded.equals("Y") || time_exceeded.equals("") ) &&
                (Calendar.getInstance().getTimeInMillis()>lastTimeExceedIntervalDate3.getTime()) ) ){
            //jeśli nie przekroczył i nie jest to dzień wysłania komunikatu

            preference.writeString("KIN", "N"); //ustaw żeby komunikat nie był wysyłany, do następnego wysyłania tylko 1 raz
            preference.writeLong("KILD", Calendar.getInstance().getTimeInMillis());//KILD
            preference.writeLong("KILT", DataContext.getInstance(context).getMobileEntity().getElapsedTransfer());//KILT

        } else if( (elapsed>0) && ( ((time_exceeded.equals("N"))) &&
                (Calendar.getInstance().getTimeInMillis()>lastTimeExceedIntervalDate3.getTime()) &&
                (intervalLimit<=DataContext.getInstance(context).getMobileEntity().getDayTraffic())
        ) ){
            //jeśli program ma przekroczył limit i jeszcze nie wysłał informacji, i ma dzisiejszą transmisje przekraczającą limit
            CalculatedEntity mobileEntityElapsed = MathUtils.roundedCalculatedEntity(elapsed);
            MathUtils.roundedCalculatedEntity(intervalLimit);
            CalculatedEntity mobileEntity = MathUtils.roundedCalculatedEntity(DataContext.getInstance(context).getMobileEntity().getDayTraffic());

            //wysłać komunikat z informacją o dniach do końca okresu
            Date current_date=new Date();
            Date mobileToDate=DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
            String days=context.getApplicationContext().getString(R.string.notification_days);
            int daysToAccountEnd=0;
            if(mobileToDate.getTime()- current_date.getTime()>0) {
                // Whole days come from long division before Math.round. For example, 36 hours left
                // gives 129600000 / 86400000 = 1, plus 1 = 2. An end date now or already past
                // leaves 0.
                daysToAccountEnd= Math.round((mobileToDate.getTime() - current_date.getTime()) / 86400000) + 1;
            }


            String title=context.getApplicationContext().getString(R.string.used)+" ("+
                    context.getApplicationContext().getString(R.string.today)+"): "+
                    mobileEntity.getValue()+" "+mobileEntity.getUnit().getName();
            String details=context.getApplicationContext().getString(R.string.elapsed_data)+" "+
                    mobileEntityElapsed.getValue()+" "+mobileEntityElapsed.getUnit().getName()+", "+daysToAccountEnd+" "+days;

            // On API 26+ only details is set as content text; the title string is used only by the
            // older builder below.
            if(Build.VERSION.SDK_INT > 25){


                final Intent notificationIntent = new Intent(context, MobileCounter.class);
                final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                dataExceedNotifInterval = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setContentText(details)
                        .setOnlyAlertOnce(true)
                        .setSmallIcon(R.drawable.appicon)
                        .setContentIntent(contentIntent).build();

                // FLAG_AUTO_CANCEL removes the warning when the user taps it; unlike the ongoing
                // entry, it can also be swiped away.
                dataExceedNotifInterval.flags |= Notification.FLAG_AUTO_CANCEL;
                dataExceedNotifInterval.number = NOTIFICATION_DATA_EXCEED_INTERVAL;
                dataExceedNotifInterval.tickerText = context.getApplicationContext().getString(R.string.notification_title);

                notificationManager.notify(NOTIFICATION_DATA_EXCEED_INTERVAL, dataExceedNotifInterval);

            } else {
                Intent notificationIntent = new Intent(context, MobileCounter.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                dataExceedNotifInterval = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(details)
                        .setSmallIcon(R.drawable.appicon)
                        .setContentIntent(contentIntent).build();

                dataExceedNotifInterval.flags |= Notification.FLAG_AUTO_CANCEL;
                dataExceedNotifInterval.number = NOTIFICATION_DATA_EXCEED_INTERVAL;
                dataExceedNotifInterval.tickerText = context.getApplicationContext().getString(R.string.notification_title);

                notificationManager.notify(NOTIFICATION_DATA_EXCEED_INTERVAL, dataExceedNotifInterval);
            }

            //następne sprawdzenie przekroczenia interwału za dobę
            Calendar cal = Calendar.getInstance();
            // After truncation, KILD becomes midnight of the next day. Neither branch passes its
            // time test before then; after it, the Y flag lets the arming branch run again.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            preference.writeLong("KILD", cal.getTimeInMillis());
            preference.writeString("KIN", "Y");

            //jeśli vibracja/dźwięk komunikatu jest włączony
            String opcja_dzwieku=preference.readString("KEV");
            // Vibration goes through Vibrator directly, for 1000 ms, only when KEV is Y; the
            // channel itself has vibration turned off.
            if(opcja_dzwieku.equals("Y")) {
                Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                mVibrator.vibrate(1000);
            }
        }
    }

    /**
     * wysłanie komunikatu do okna powiadomień, gdy nie zostało już danych do wykorzystania
     * lub okres rozliczeniowy się zakończył
     */
    public void displayNotificationAlarmWhenNoData(){
        Date elapsedDate = DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
        String show_alarm = preference.readString("MN");//czy komunikat o braku danych został już wysłany
        Long elapsed = DataContext.getInstance(context).getMobileEntity().getElapsedTransfer();

        // && binds tighter than ||. So the method returns early when MN does not read N, or when
        // transfer remains and the period end plus one day is not yet past. It posts only when MN
        // reads N and either elapsed is 0 or less, or more than a day has passed since
        // elapsedDate.
        if( (elapsed>0) && (elapsedDate.getTime()+86400000>= new Date().getTime() )
                || show_alarm.compareTo("N") != 0){
            // While transfer remains and the end date is still ahead, a Y flag is set back to N.
            // This re-arms the alert for a later run.
            if((elapsed>0) && (elapsedDate.getTime() > new Date().getTime())) {
                if (show_alarm.compareTo("Y") == 0) {
                    preference.writeString("MN", "N");
                }
            }
            return;
        }

        //ostatnie wysłanie komunikatu
        preference.writeString("MN", "Y");
        String text= "";
        String title= context.getApplicationContext().getString(R.string.notification_title);
        text=context.getApplicationContext().getString(R.string.notification_text_expired2);

        if(Build.VERSION.SDK_INT > 25){

            final Intent notificationIntent = new Intent(context, MobileCounter.class);
            final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            dataExceedNotification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentText(text)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.appicon)
                    .setContentIntent(contentIntent).build();

            dataExceedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            dataExceedNotification.number = NOTIFICATION_DATA_EXCEED;
            dataExceedNotification.tickerText = title;

            // This shares the NOTIFICATION_DATA_EXCEED id with the special-time alert, so
            // whichever is posted later replaces the other.
            notificationManager.notify(NOTIFICATION_DATA_EXCEED, dataExceedNotification);

        } else {

            Intent notificationIntent = new Intent(context, MobileCounter.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            dataExceedNotification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.appicon)
                    .setContentIntent(contentIntent).build();

            dataExceedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            dataExceedNotification.number = NOTIFICATION_DATA_EXCEED;
            dataExceedNotification.tickerText = title;

            notificationManager.notify(NOTIFICATION_DATA_EXCEED, dataExceedNotification);
        }

        //jeśli vibracja/dźwięk komunikatu jest włączony
        String opcja_dzwieku=preference.readString("KEV");
        if(opcja_dzwieku.equals("Y")) {
            Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            mVibrator.vibrate(1000);
        }

    }

    /**
     * Metoda wysyla komunikat do okna powiadomien, gdy pozostały transfer spadnie do ustawionego progu
     * lub gdy do końca okresu zostanie ustawiona liczba dni
     */
    public void displayNotificationAlarmAtSpecialTime(){
        String opis_komunikatu = "";//główny opis komunikatu
        String opis_komunikatu2 = "";
        new SimpleDateFormat("yyyy-MM-dd");
        Date elapsedDate = DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
        Date current_date=new Date();

        boolean send_notification=false; //czy komunikat ma zostac wyslany
        //pobierz limit z ustawien
        int dataLimit=preference.readInt("MNSTD");//ile ma zostac
        String specialDataAlert=preference.readString("AAST");//czy powiadomienie jest aktywowane
        //jeśli ostrzeżenie jest aktywowane i transfer mniejszy lub równy progowi ostrzeżenia i powiadomienie o specjalnym limicie ustawione na nie
        Long elapsed = DataContext.getInstance(context).getMobileEntity().getElapsedTransfer();
        //get next alarm days
        int dataLimitDays=preference.readInt("MNSTP");
        String specialDaysAlert=preference.readString("KADC");
        String specialTimeWarn=preference.readString("MNST");

        // Example: with MNSTD 100, an elapsed transfer of 80 and MNST N, the alert is sent and
        // MNST becomes Y. If elapsed later rises to 150, MNST goes back to N, so a new drop to 100
        // or below warns again.
        if( specialDataAlert.equals("Y") && elapsed<=dataLimit && !specialTimeWarn.equals("Y") ){
            send_notification=true;
            preference.writeString("MNST", "Y");
        } else if(specialDataAlert.equals("Y") && elapsed>dataLimit && specialTimeWarn.equals("Y") ) {
            //po zwiekszonym transferze zresetuj, zeby zawsze pokazywal
            preference.writeString("MNST", "N");
        }

        //jeśli ostrzeżenie dotyczące dni jest aktywowane, do końca okresu zostało nie więcej niż ustawiona liczba dni
        // i komunikat nie był jeszcze wysłany
        Long mi_ = preference.readLong("MENDA");
        // MENDA holds the period end in milliseconds; the days test compares against it, not
        // against elapsedDate.
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(mi_);
        String specialDaysWarn=preference.readString("MNSTDD");
        // The long cast avoids int overflow. For example, 30 days is 30 * 86400000 = 2592000000,
        // above Integer.MAX_VALUE 2147483647. The test holds when the end lies within
        // dataLimitDays of now, including an end already past. MNSTDD is never reset in this
        // method.
        if( specialDaysAlert.equals("Y") && (current_date.getTime() + (((long)dataLimitDays)*86400000)-rightNow.getTimeInMillis() >= 0 ) &&
                !specialDaysWarn.equals("Y") ){
            send_notification=true;
            preference.writeString("MNSTDD", "Y");
        }


        //jesli nie wysylano komunikatu nie kontynuuj
        if(!send_notification){
            return;
        }

        CalculatedEntity elapsed_data = MathUtils.roundedCalculatedEntity(elapsed);
        opis_komunikatu = context.getApplicationContext().getString(R.string.notification_text_expired3);
        opis_komunikatu2=context.getApplicationContext().getString(R.string.elapsed)+" "+elapsed_data.getValue()+" "+elapsed_data.getUnit().getName();

        String days=context.getApplicationContext().getString(R.string.notification_days);
        int daysToAccountEnd=0;
        if(elapsedDate.getTime()- current_date.getTime()>0) {
            // This uses the same whole-day rounding as the interval warning, but counts to
            // DataContext's elapsed-transfer date rather than to MENDA.
            daysToAccountEnd= Math.round((elapsedDate.getTime() - current_date.getTime()) / 86400000) + 1;
        }
        opis_komunikatu2+="\n "+daysToAccountEnd+" "+days;

        if(Build.VERSION.SDK_INT > 25){

            final Intent notificationIntent = new Intent(context, MobileCounter.class);
            final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            dataExceedNotification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentText(opis_komunikatu2)
                    .setSmallIcon(R.drawable.appicon)
                    .setContentIntent(contentIntent)
                    .setOnlyAlertOnce(true).build();

            dataExceedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            dataExceedNotification.number = NOTIFICATION_DATA_EXCEED;
            dataExceedNotification.tickerText = opis_komunikatu;

            // This posts under NOTIFICATION_DATA_EXCEED, so it replaces any no-data alert still
            // showing, and vice versa.
            notificationManager.notify(NOTIFICATION_DATA_EXCEED, dataExceedNotification);

        } else {
            Intent notificationIntent = new Intent(context, MobileCounter.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            dataExceedNotification = new Notification.Builder(context)
                    .setContentTitle(opis_komunikatu)
                    .setContentText(opis_komunikatu2)
                    .setSmallIcon(R.drawable.appicon)
                    .setContentIntent(contentIntent).build();

            dataExceedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            dataExceedNotification.number = NOTIFICATION_DATA_EXCEED;
            dataExceedNotification.tickerText = opis_komunikatu;

            notificationManager.notify(NOTIFICATION_DATA_EXCEED, dataExceedNotification);
        }

        //jeśli vibracja/dźwięk komunikatu jest włączony
        String opcja_dzwieku=preference.readString("KEV");
        if(opcja_dzwieku.equals("Y")) {
            //wibracja
            Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            mVibrator.vibrate(1000);
        }

    }

    /**
     * Usuwa wszystkie powiadomienia aplikacji
     */
    @Override
    public void shutdownObserver() {
        // This removes the ongoing entry and every alert this app has posted, including the trial
        // notice.
        notificationManager.cancelAll();
    }

    private void initNotificationChannel(){
        // Channels exist only from API 26. This one is high importance with sound, lights and
        // vibration off, so the vibration alerts above rely on Vibrator rather than on the
        // channel.
        if(Build.VERSION.SDK_INT > 25){
            String channelId = NOTIFICATION_CHANNEL_ID;
            String channelName = "Mobile Counter";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.enableLights(false);
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            this.notificationManager.createNotificationChannel(mChannel);
        }
    }

}
