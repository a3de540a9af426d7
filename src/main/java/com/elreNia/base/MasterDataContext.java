/*
 * Keeps the traffic-counting state for mobile and wireless networks: session byte counts,
 * start-of-session counter baselines, elapsed-transfer values and dates, a rounding setting and
 * network start times. Each value sits in a field and under a Preference key. The constructor
 * builds two Preference stores, a default one for scalar values and an "entity" one for serialized
 * Entity objects, then calls initizalize, which loads most fields and both entities before
 * clearing isNull. While isNull is true, getters reread preferences; after that they return the
 * cached field. Value setters update the field and write to preferences in the same call.
 */
package com.elreNia.base;

import android.content.Context;
import android.os.Build;

import com.elreNia.interfaces.IEntity;
import com.elreNia.service.MobileCounterService;
import com.elreNia.util.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MasterDataContext {

    private IEntity                mobile_entity;
    private IEntity                wireless_entity;

    private long                   WIRELESS_SESSION_DATA          = 0l;
    private long                   MOBILE_SESSION_DATA            = 0l;
    private long                   MOBILE_SESSION_TX_DATA         = 0l;
    private long                   MOBILE_SESSION_RX_DATA         = 0l;

    private long                   MOBILE_START_TRANSFER          = 0l;
    private long                   MOBILE_START_TX_TRANSFER       = 0l;
    private long                   MOBILE_START_RX_TRANSFER       = 0l;

    private long                   WIRELESS_START_TRANSFER        = 0l;
    private String                 ROUND_VALUE                    = "1";

    private long                   MOBILE_ELAPSED_SAVED_TRANSFER  = 0l;
    private String                 MOBILE_DATE_ELAPSED_TRANSFER   = "";

    private long                   MOBILE_ORIGINAL_ELAPSED_TRANSFER  = 0l;
    private String                 MOBILE_DATE_ACCOUNT_PERIOD      = "";
    
    private long                    mobileNetworksStartTime          = 0l;
    private long                    wirelessNetworkStartTime          = 0l;
    
    /**
     * Starts true so that the entity getters called during initizalize deserialize from
     * prefEntity. It turns false at the end of initizalize, after which getters serve the cached
     * fields.
     */
    private boolean                 isNull = true;
    Preference         prefsettings;
    Preference         prefEntity;
    Object             o;
    
    public boolean     isUpdating = false;

    /**
     * The first non-null context builds both stores. With no usable context, the service's context
     * is used only below API 23. The stores must exist before initizalize runs, because it reads
     * from prefsettings at once.
     */
    MasterDataContext(Context... context) {
        if (context != null && context.length > 0 && context[0] != null) {
            prefsettings = new Preference(context[0]);
            prefEntity = new Preference(context[0], "entity");
        }
        else {
            if (Build.VERSION.SDK_INT < 23) {
                if (MobileCounterService.getMobileCounterService() != null) {

                    prefsettings = new Preference(MobileCounterService.getMobileCounterService().getServiceContext());
                    prefEntity = new Preference(MobileCounterService.getMobileCounterService().getServiceContext(), "entity");

                }
            }

        }
        initizalize();

    }
    
    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }
    
   

    /**
     * Copies each persisted value from its key into the matching field. Keys missing from
     * preferences yield whatever Preference returns by default. The start-time fields are not
     * loaded here; their getters read lazily instead.
     */
    public void initizalize() {
        MOBILE_SESSION_TX_DATA = prefsettings.readLong("MTXS");
        MOBILE_SESSION_RX_DATA = prefsettings.readLong("MRXS");
        MOBILE_START_TX_TRANSFER = prefsettings.readLong("MSTX");
        MOBILE_START_RX_TRANSFER = prefsettings.readLong("MSRX");
        WIRELESS_SESSION_DATA = prefsettings.readLong("WSTT");
        MOBILE_SESSION_DATA = prefsettings.readLong("MSTT");
        MOBILE_START_TRANSFER = prefsettings.readLong("MST");
        WIRELESS_START_TRANSFER = prefsettings.readLong("WST");
        MOBILE_DATE_ELAPSED_TRANSFER = prefsettings.readString("MEDA");
        MOBILE_ORIGINAL_ELAPSED_TRANSFER = prefsettings.readLong("MEO");
        ROUND_VALUE = prefsettings.readString("MRD");
        MOBILE_ELAPSED_SAVED_TRANSFER = prefsettings.readLong("MED");
        MOBILE_DATE_ACCOUNT_PERIOD = prefsettings.readString("APD");
        int currentAPIVersion = Build.VERSION.SDK_INT;

        // reset the stored interface names when the API level has changed
        if (prefsettings.readInt("KAA") != currentAPIVersion) {
            prefsettings.writeString("GSM_INT", "");
            prefsettings.writeString("WIFI_INT", "");
        }
       
        // Runs while isNull is still true, so initMobileEntity goes through getMobileEntity and
        // reads the stored object under "ENMO". Wireless does the same under "ENWR".
        initMobileEntity();
        initWirelessEntity();
        // From here on, every isNull-guarded getter returns its cached field without touching
        // preferences.
        isNull    = false;
        
    }

    /**
     * While isNull is true, deserializes "ENWR" from the entity store. A missing object becomes a
     * new Entity("W"), and a stored one with a null type is given "W". Otherwise this returns the
     * cached instance, which is whatever setWirelessEntity stored last.
     */
    public IEntity getWirelessEntity() {

        if (isNull()) {
            wireless_entity = (Entity) prefEntity.readObject("ENWR", Entity.class);
            if (wireless_entity == null) {
                wireless_entity = new Entity("W");
            }
            else {
                if (wireless_entity != null) {
                    if (wireless_entity.getType() == null) {
                        wireless_entity.setType("W");
                    }
                }
            }
        }
        return wireless_entity;
    }

    /**
     * Mirrors getWirelessEntity with key "ENMO" and type "M". It reloads only while isNull is
     * true.
     */
    public IEntity getMobileEntity() {
        

        if (isNull()) {
            mobile_entity = (Entity) prefEntity.readObject("ENMO", Entity.class);
            if (mobile_entity == null) {
                mobile_entity = new Entity("M");
            }
            else {
                if (mobile_entity != null) {
                    if (mobile_entity.getType() == null) {
                        mobile_entity.setType("M");
                    }
                }
            }
        }
        return mobile_entity;
    }
    /**
     * Replaces the cached instance and persists it under "ENMO". The cast means any IEntity that
     * is not an Entity throws ClassCastException.
     */
    public void setMobileEntity(IEntity mobile_entity) {
        this.mobile_entity = mobile_entity;
        prefEntity.writeObject("ENMO", (Entity)mobile_entity);
    }
    
    public void setWirelessEntity(IEntity wifi_entity) {
        this.wireless_entity = wifi_entity;
        prefEntity.writeObject("ENWR", (Entity) wifi_entity);
    }

     

    /**
     * Guarantees a non-null mobile entity. It loads from preferences only while isNull is true and
     * otherwise creates a fresh "M" entity if none is cached.
     */
    public IEntity initMobileEntity() {
        if (isNull()) {
            mobile_entity = getMobileEntity();
        }

        if (mobile_entity == null) {
            mobile_entity = new Entity("M");
        }
        return mobile_entity;
    }

    public IEntity initWirelessEntity() {
        if (isNull()) {
            wireless_entity = getWirelessEntity();
        }
        if (wireless_entity == null) {
            wireless_entity = new Entity("W");

        }
        return wireless_entity;
    }

    /**
     * Same lazy pattern as the other numeric getters: reread "MTXS" only while isNull is true,
     * then return the field.
     */
    public long getMobileSessionTxData() {
        if (isNull()) {
            MOBILE_SESSION_TX_DATA = prefsettings.readLong("MTXS");
        }

        return MOBILE_SESSION_TX_DATA;
    }

    public long getMobileSessionRxData() {
        if (isNull()) {
            MOBILE_SESSION_RX_DATA = prefsettings.readLong("MRXS");
        }

        return MOBILE_SESSION_RX_DATA;
    }

    public long getMobileStartTxTransfer() {
        if (isNull()) {
            MOBILE_START_TX_TRANSFER = prefsettings.readLong("MSTX");
        }
        return MOBILE_START_TX_TRANSFER;
    }

    public long getMobileStartRxTransfer() {
        if (isNull()) {
            MOBILE_START_RX_TRANSFER = prefsettings.readLong("MSRX");
        }
        return MOBILE_START_RX_TRANSFER;

    }

    /**
     * Updates the field and the "MTXS" preference together, so a later reload through initizalize
     * sees the same value.
     */
    public void setMobileSessionTxData(long mobileSessionTxData) {
        MOBILE_SESSION_TX_DATA = mobileSessionTxData;
        prefsettings.writeLong("MTXS", mobileSessionTxData);
    }

    public void setMobileSessionRxData(long mobileSessionRxData) {
        MOBILE_SESSION_RX_DATA = mobileSessionRxData;
        prefsettings.writeLong("MRXS", mobileSessionRxData);

    }

    public void setMobileStartTxTransfer(long mobileStartTxTransfer) {
        MOBILE_START_TX_TRANSFER = mobileStartTxTransfer;
        prefsettings.writeLong("MSTX", mobileStartTxTransfer);

    }

    public void setMobileStartRxTransfer(long mobileStartRxTransfer) {
        MOBILE_START_RX_TRANSFER = mobileStartRxTransfer;
        prefsettings.writeLong("MSRX", mobileStartRxTransfer);

    }

    public long getWirelessSessionData() {
        if (isNull()) {
            WIRELESS_SESSION_DATA = prefsettings.readLong("WSTT");
        }

        return WIRELESS_SESSION_DATA;
    }

    public long getMobileSessionData() {
        if (isNull()) {
            MOBILE_SESSION_DATA = prefsettings.readLong("MSTT");
        }
        return MOBILE_SESSION_DATA;
    }

    public long getMobileStartTransfer() {
        if (isNull()) {
            MOBILE_START_TRANSFER = prefsettings.readLong("MST");
        }
        return MOBILE_START_TRANSFER;
    }

    public long getWirelessStartTransfer() {
        if (isNull()) {
            WIRELESS_START_TRANSFER = prefsettings.readLong("WST");
        }
        return WIRELESS_START_TRANSFER;

    }

    /**
     * Write-through setter. The field and "WSTT" change together.
     */
    public void setWirelessSessionData(long wirelessSessionData) {
        WIRELESS_SESSION_DATA = wirelessSessionData;
        prefsettings.writeLong("WSTT", wirelessSessionData);
    }

    public void setMobileSessionData(long mobileSessionData) {
        MOBILE_SESSION_DATA = mobileSessionData;
        prefsettings.writeLong("MSTT", mobileSessionData);

    }

    public void setMobileStartTransfer(long mobileStartTransfer) {
        MOBILE_START_TRANSFER = mobileStartTransfer;
        prefsettings.writeLong("MST", mobileStartTransfer);

    }

    public void setWirelessStartTransfer(long wirelessStartTransfer) {
        WIRELESS_START_TRANSFER = wirelessStartTransfer;
        prefsettings.writeLong("WST", wirelessStartTransfer);
    }

    /**
     * Stores the date string under both "MEDA" and "MEDAO". The getters here read back only
     * "MEDA".
     */
    public void setMobileDateElapsedTransfer(String elapsedTransferDate) {
        MOBILE_DATE_ELAPSED_TRANSFER = elapsedTransferDate;
        prefsettings.writeString("MEDA", elapsedTransferDate);
        prefsettings.writeString("MEDAO", elapsedTransferDate);

    }

    /**
     * Reloads from "MEDA" only when isNull is true and the cached string is empty. A non-empty
     * cached value is kept as is.
     */
    public String getMobileDateElapsedTransfer() {
        
        if (isNull()) {
        if (MOBILE_DATE_ELAPSED_TRANSFER.equals("")) {
            MOBILE_DATE_ELAPSED_TRANSFER = prefsettings.readString("MEDA");
        }
        }
        return MOBILE_DATE_ELAPSED_TRANSFER;
    }

    /**
     * Strings of length 0 or 1 skip parsing. Those, and strings that fail yyyy-MM-dd parsing, give
     * this moment minus one day. A valid string gives midnight of that date in the default time
     * zone.
     */
    public Date getMobileParsedDateElapsedTransfer() {

        Date dd;
        Calendar cal1;
        if (getMobileDateElapsedTransfer().length() > 1) {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dd = sdf.parse(getMobileDateElapsedTransfer());
            }
            catch (ParseException ex) {
                cal1 = Calendar.getInstance();
                cal1.setTime(new Date());
                cal1.add(Calendar.DAY_OF_MONTH, -1);

                dd = cal1.getTime();
            }
        }
        else {
            cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            cal1.add(Calendar.DAY_OF_MONTH, -1);

            dd = cal1.getTime();
        }

        return dd;
    }

    /**
     * Unlike getMobileParsedDateElapsedTransfer, this ignores the cached field and reads "MEDA"
     * from preferences on every call. It uses the same length check and the same fallback to
     * yesterday.
     */
    public Date getMobileParsedOriginalDateElapsedTransfer() {
        Date dd;
        Calendar cal1;
        String dateStart = prefsettings.readString("MEDA");
        if (dateStart.length() > 1) {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dd = sdf.parse(dateStart);
            }
            catch (ParseException ex) {
                cal1 = Calendar.getInstance();
                cal1.setTime(new Date());
                cal1.add(Calendar.DAY_OF_MONTH, -1);

                dd = cal1.getTime();
            }
        }
        else {
            cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            cal1.add(Calendar.DAY_OF_MONTH, -1);

            dd = cal1.getTime();
        }

        return dd;
    }

    public void setMobileDateAccountPeriod(String accountPeriodDate) {
        MOBILE_DATE_ACCOUNT_PERIOD = accountPeriodDate;
        prefsettings.writeString("APD", accountPeriodDate);

    }

    public String getMobileDateAccountPeriod() {
        if (isNull()) {
            if (MOBILE_DATE_ACCOUNT_PERIOD.equals("")) {
                MOBILE_DATE_ACCOUNT_PERIOD = prefsettings.readString("APD");
            }
        }
        return MOBILE_DATE_ACCOUNT_PERIOD;
    }

    /**
     * There is no length check here. An empty or unparseable account date throws ParseException
     * inside parse, and the calendar is reset to yesterday at the current time of day.
     */
    public Date getMobileFormatedDateAccountPeriod() {
        String accountDate = getMobileDateAccountPeriod();
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        cal1.setTime(new Date());
        try {
            cal1.setTime(sdf.parse(accountDate));
        }
        catch (ParseException e1) {
            cal1.setTime(new Date());
            cal1.add(Calendar.DAY_OF_MONTH, -1);
        }
        return cal1.getTime();
    }

    /**
     * Normalizes before saving. An empty string or one that Integer.parseInt rejects, such as
     * "abc", becomes "1", while "5" is kept. A null argument throws NullPointerException at
     * length().
     */
    public void setRoundValue(String roundValue) {
        if (roundValue.length() > 0) {
            try {
                Integer.parseInt(roundValue);
            }
            catch (Exception e) {
                roundValue = "1";
            }
        }
        else {
            roundValue = "1";
        }
        ROUND_VALUE = roundValue;
        prefsettings.writeString("MRD", roundValue);

    }

    /**
     * A cached or stored empty string is treated as "1" before parsing, so the result is 1 when
     * nothing has been saved. Example: stored "3" gives 3.
     */
    public int getRoundValue() {
        if (isNull()) {
            ROUND_VALUE = prefsettings.readString("MRD");
        }
        if (ROUND_VALUE.equals("")) {
            ROUND_VALUE = "1";
        }
        return Integer.parseInt(ROUND_VALUE);
    }

    /**
     * Write-through setter for "MEO". The field and preference change together.
     */
    public void setMobileOriginalElapsedTransfer(long mobileElapsedTransfer) {
        MOBILE_ORIGINAL_ELAPSED_TRANSFER = mobileElapsedTransfer;
        prefsettings.writeLong("MEO", mobileElapsedTransfer);
    }

    public long getMobileOriginalElapsedTransfer() {
        if (isNull()) {
            MOBILE_ORIGINAL_ELAPSED_TRANSFER = prefsettings.readLong("MEO");
        }
        return MOBILE_ORIGINAL_ELAPSED_TRANSFER;
    }

    /**
     * Reads "MED" lazily only while isNull is true. The matching setter writes the field and "MED"
     * together.
     */
    public long getElapsedSavedTransfer() {
        if (isNull()) {
            MOBILE_ELAPSED_SAVED_TRANSFER = prefsettings.readLong("MED");
        }
        return MOBILE_ELAPSED_SAVED_TRANSFER;
    }

    public void setElapsedSavedTransfer(long mobileElapsedTransfer) {
        MOBILE_ELAPSED_SAVED_TRANSFER = mobileElapsedTransfer;
        prefsettings.writeLong("MED", mobileElapsedTransfer);
    }

    /**
     * Uses a zero field, not isNull, as the "not loaded" signal. Until a non-zero value is set,
     * each call reads "KMSN" from preferences without caching it. Setting 0 makes every later call
     * fall back to the stored value.
     */
    public long getMobileNetworksStartTime() {
        if (mobileNetworksStartTime == 0) {
            return prefsettings.readLong("KMSN");
        } else {
            return mobileNetworksStartTime;
        }    
        
    }

    /**
     * Writes the preference before the field. Once a non-zero time is cached, the getter stops
     * consulting "KMSN".
     */
    public void setMobileNetworksStartTime(long mobileNetworksStartTime) {
        prefsettings.writeLong("KMSN", mobileNetworksStartTime);
        this.mobileNetworksStartTime = mobileNetworksStartTime;
    }

    /**
     * Same zero-means-unloaded rule as getMobileNetworksStartTime, backed by "KWSN".
     */
    public long getWirelessNetworkStartTime() {
        
        if (wirelessNetworkStartTime == 0) {
            return prefsettings.readLong("KWSN");    
        } else {
            return wirelessNetworkStartTime;
        }
        
    }

    /**
     * Persists to "KWSN" first and then caches the value. A non-zero time makes the getter return
     * the field directly.
     */
    public void setWirelessNetworkStartTime(long wirelessNetworkStartTime) {
        prefsettings.writeLong("KWSN", wirelessNetworkStartTime);
        this.wirelessNetworkStartTime = wirelessNetworkStartTime;
    }

        

}
