/*
 * Wraps one SharedPreferences file and gives typed read and write helpers plus Gson-based storage
 * of whole objects as JSON strings. The constructor picks the file, using the first name passed or
 * the settings file by default. Each write method opens its own editor and commits at once, so
 * every call is a separate synchronous disk write. Each read method returns a fixed fallback when
 * the key is missing. The many string constants are the short key and file names that the rest of
 * the program shares.
 */
package com.elreNia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class Preference {

    /**
     * The key strings are what actually lands in the preferences file. Changing any value here
     * leaves data already stored under the old name unreachable.
     */
    public static final String KEY_MOBILE_START_DATE = "SD";
    public static final String KEY_MOBILE_RX_START_TRANSFER = "MSRX";
    public static final String KEY_MOBILE_ELAPSED_NOTIF_DATE = "MENDA";
    public static final String KEY_MOBILE_TX_START_TRANSFER = "MSTX";
    public static final String KEY_ICON_IN_NOTIFICATION = "KIiN";
    public static final String KEY_ALARM_DATA_CHECKBOX = "AAST";
    public static final String KEY_MOBILE_START_TRANSFER = "MST";
    public static final String KEY_APP_LIST_TO_SAVE = "APPL";
    public static final String KEY_MOBILE_ELAPSED_DATA = "MED";
    public static final String KEY_APP_LIST_FULL = "APPLF";
    public static final String KEY_MOBILE_ROUND_DATA = "MRD";
    public static final String KEY_ALARM_DATE_CHECKBOX = "KADC";
    public static final String KEY_FIRST_DAY_ID = "KFDI";
    public static final String KEY_MOBILE_ELAPSED_DATE = "MEDA";
    public static final String KEY_MOBILE_ELAPSED_DATE_ORGINAL = "MEDAO";
    public static final String KEY_MOBILE_CARRIER_ORIGINAL_DATA = "KMCOD";
    public static final String YES = "Y";
    public static final String KEY_FORMAT_DATE = "KFFD";
    public static final String KEY_MOBILE_NOTIFIED = "MN";
    public static final String KEY_ENABLE_VIBRATION = "KEV";
    public static final String FILE_NAME_ENTITY = "entity";
    public static final String KEY_APP_VERSION = "APV";
    public static final String FILE_NAME_CODE = "activateCode.txt";
    public static final String KEY_TIME_FOR_DEMO_DIALOG = "KTFD";
    public static final String KEY_MOBILE_SERVICE_STATUS = "MS";
    public static final String KEY_ACTUAL_ANDROID = "KAA";
    public static final String KEY_SHOW_APP_NOTIFICATION = "AN";
    public static final String KEY_MOBILE_ELAPSED_ORIGINAL_DATA = "MEO";
    public static final String KEY_MOBILE_EXCLUDED_APPS = "MEA";
    public static final String WIDGET_IDS = "WGID";
    public static final String WIDGET_MIGRATED = "WMIG";
    public static final String KEY_ENABLE_ROAMING = "KERO";
    public static final String KEY_HIDE_ICON_IN_NOTIFICATION = "KHIN";
    public static final String KEY_APP_CALC_METHOD_NEW = "APMN";
    public static final String KEY_HOTSPOT_NAME = "KHN";
    public static final String KEY_EXPIRED_TRIAL_NOTIFIED = "KETN";
    public static final String KEY_KOD_AKTYWACYJNY = "KKA";
    public static final String KEY_HOTSPOT_ONLINE_NAME = "KHON";
    public static final String KEY_ORIGINAL_DATE = "ASPTD";
    public static final String NO = "N";
    public static final String KEY_HOTSPOT_ENABLED = "KHE";
    public static final String KEY_AKTUALIZACJA_DATE = "KAKD";
    public static final String KEY_AKTUALIZACJA_ILE = "KAKI";
    public static final String KEY_FROYO_CALCULATION = "KCRD";
    public static final String KEY_DEMO_START_TIME = "KDST";
    public static final String KEY_AUTO_SET_PACKET = "ASP";
    public static final String KEY_SEPARATE_ROUNDING = "SRD";
    public static final String KEY_TAP_WIDGET_TO_OPEN = "TWTO";
    public static final String KEY_USED_UNIT = "KUUN";
    public static final String KEY_IS_ROAMING = "KISR";
    public static final String KEY_ALARM_WHEN_NULL = "AWN";
    public static final String KEY_LIMIT_UNIT = "KLUN";
    public static final String KEY_ALARM_WHEN_INTERVAL = "KAWI";
    public static final String KEY_NOTIFICATION_BAR_LAYOUT = "KNBL";
    public static final String KEY_MOBILE_TX_SESSION_TRANSFER = "MTXS";
    public static final String KEY_MOBILE_RX_SESSION_TRANSFER = "MRXS";
    public static final String KEY_MOBILE_SESSION_TRANSFER = "MSTT";
    public static final String KEY_MOBILE_START_NETWORK = "KMSN";
    public static final String KEY_ACTUAL_SESSION = "KMAS";
    public static final String KEY_LIMIT_INCLUDE_OLD_TRANSFER = "KLIOT";
    public static final String KEY_SHOW_CALENDAR_DATA = "SCD";
    public static final String FILE_NAME_LOGI = "logi";
    public static final String KEY_TIMER_SEC = "KTSE";
    public static final String KEY_MOBILE_PLAN_START_TIME = "KMPST";
    public static final String KEY_ENABLE_TETH = "KETE";
    /**
     * Returned by readString and used as the getString fallback in both readObject overloads when
     * the key is absent.
     */
    public static final String DEFAULT = "";
    public static final String FILE_NAME_BACKUP = "backup";
    public static final String KEY_SHOW_TRANSFER_TYPE = "KSTT";
    public static final String KEY_WIRELESS_START_TRANSFER = "WST";
    public static final String KEY_IS_TETHERING = "KITH";
    public static final String KEY_MOBILE_NOTIFIED_AT_SPECIAL_TIME = "MNST";
    public static final String KEY_GSM_INTERFACE = "GSM_INT";
    public static final String FILE_NAME_ERROR = "error";
    public static final String KEY_LANGUAGE = "KLA";
    public static final String KEY_MOBILE_NOTIFIED_AT_SPECIAL_TIME_PERIOD = "MNSTP";
    /**
     * The only private name, used by the constructor when no file name is given.
     */
    private static final String FILE_NAME_SETTINGS = "appsettings";
    public static final String SERVICE_STATUS_DISCONNECTED = "D";
    public static final String KEY_WIRELESS_START_NETWORK = "KWSN";
    public static final String KEY_STATUS_APP = "KSAP";
    public static final String KEY_WIRELESS_SERVICE_STATUS = "WS";
    public static final String KEY_MOBILE_NOTIFIED_AT_SPECIAL_TIME_DATE = "MNSTDD";
    public static final String KEY_RESOLUTION_WIDTH = "REW";
    public static final String KEY_MOBILE_NOTIFIED_AT_SPECIAL_TIME_DATA = "MNSTD";
    public static final String KEY_APPS_DAYS = "KAPSD";
    public static final String FILE_NAME_APPS_IDS = "appids";
    public static final String KEY_IS_SESSION_KEPT = "ISK";
    public static final String SERVICE_STATUS_CONNECTED = "C";
    public static final String KEY_RESOLUTION_HEIGHT = "REH";
    public static final String KEY_NUMBER_OF_APPS = "KNFA";
    public static final String KEY_SHOW_CALENDAR_DATA_APP = "SCDA";
    public static final String FILE_NAME_BACKUP_SETTINGS = "backup_settings";
    public static final String KEY_MOBILE_ACCOUNT_PERIOD_DATE = "APD";
    public static final String KEY_APPS_SORT = "KASO";
    public static final String FILE_NAME_LOGS = "logs";
    public static final String FILE_NAME_WIDGETS_CONFIG = "widgetconfig";
    public static final String FILE_NAME_BACKUP_APPS = "backup_apps";
    public static final String KEY_STOP_COUNTING = "KSTC";
    public static final String FILE_NAME_WIDGETS = "widgets";
    public static final String KEY_STOP_COUNTING_TIME_START = "KSTCT";
    public static final String KEY_SHOW_ICON_IN_NOTIFICATION = "KSINN";
    public static final String KEY_TIMER_FIRST_UPDATE = "KTFU";
    public static final String KEY_TIMER_LONG_UPDATE = "KTLU";
    public static final String KEY_INTERVAL_NOTIFIED = "KIN";
    public static final String KEY_DONT_CALCULATE_SENT_DATA = "KCSD";
    public static final String KEY_INTERVAL_SETTING_TRANSFER = "KIST";
    public static final String KEY_DEMO_EXPIRED = "KDEX";
    public static final String KEY_INTERVAL_LAST_TRANSFER = "KILT";
    public static final String KEY_SHOW_CALENDAR_DATA_BAR = "SCDB";
    public static final String KEY_SHOULD_RUN_TIMER = "SRT";
    public static final String KEY_INTERVAL_LAST_DATE = "KILD";
    public static final String KEY_WIFI_INTERFACE = "WIFI_INT";
    public static final String KEY_STOP_COUNTING_VALUE_START_TX = "TCVT";
    public static final String KEY_STOP_COUNTING_VALUE_START_RX = "TCVR";
    public static final String KEY_LIMIT_REPEAT_PERIOD_UNIT = "KLRPU";
    public static final String KEY_STOP_COUNTING_VALUE_STOP_TX = "TCVST";
    public static final String KEY_FONT_SET = "KFS";
    public static final String KEY_LIMIT_REPEAT_PERIOD = "KLRP";
    public static final String KEY_STOP_COUNTING_VALUE_STOP_RX = "TCVSR";
    public static final String KEY_STOP_COUNTING_TIME_STOP = "KSTCTS";
    public static final String KEY_WIRELESS_SESSION_TRANSFER = "WSTT";
    public static final String KEY_STOP_COUNTING_SAVED_START_TIME = "CST";
    public static final String KEY_STOP_COUNTING_SAVED_STOP_TIME = "CSST";
    public static final String KEY_WIFI_PLAN_START_TIME = "KWPST";
    public static final String ENTITY_APPS = "APPS";
    public static final String ENTITY_BACKUP = "ENBA";
    public static final String ENTITY_MOBILE = "ENMO";
    public static final String ENTITY_WIRELESS = "ENWR";
    public static final String FILE_NAME_APPS_TRAFFIC_GSM = "appstrafficgsm";
    public static final String FILE_NAME_APPS_TRAFFIC_WIFI = "appstraffic";
    public static final String KEY_REFRESH_TIME = "KWRTT";
    public static final String KEY_SESSION_KEPT = "ISKE";

    /**
     * Set once in the constructor, and every method reads and writes through it.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Only fileName[0] is used and any further names are ignored. A null or empty varargs array
     * selects FILE_NAME_SETTINGS. MODE_PRIVATE keeps the file readable only by this app.
     */
    public Preference(Context context, String... fileName) {
        super();
        if (fileName != null && fileName.length > 0) {
            this.sharedPreferences = context.getSharedPreferences(fileName[0], Context.MODE_PRIVATE);
        }else{
            this.sharedPreferences = context.getSharedPreferences(FILE_NAME_SETTINGS, Context.MODE_PRIVATE);
        }
    }

    /**
     * commit writes synchronously and returns whether it succeeded, but the result is dropped
     * here. Callers on the main thread block for the disk write.
     */
    public void writeString(final String key, final String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Same commit behaviour as writeString. The value must be read back with readLong, because
     * SharedPreferences throws ClassCastException when a key is read as a different type.
     */
    public void writeLong(final String key, final long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Stored as a float, so readFloat is the matching reader.
     */
    public void writeFloat(final String key, final float value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * A missing key gives DEFAULT rather than null.
     */
    public String readString(final String key) {
        return sharedPreferences.getString(key, DEFAULT);
    }

    /**
     * A missing key reads as 0, so a stored 0 cannot be told apart from an absent key.
     */
    public long readLong(final String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public float readFloat(final String key) {
        return sharedPreferences.getFloat(key, 0);
    }

    /**
     * Unlike readLong and readFloat, the fallback here is -1. ResolutionUtils relies on it to
     * detect a resolution that has not yet been cached.
     */
    public int readInt(final String key) {
        return sharedPreferences.getInt(key, -1);
    }

    public void writeInt(final String key, final int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Removes every key in this instance's file only, and other preference files are untouched.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }


    /**
     * Gson works out the JSON from the runtime class of value, so generic type arguments such as a
     * list's element type are not recorded.
     */
    public void writeObject(final String key, final Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, new Gson().toJson(value));
        editor.commit();
    }

    /**
     * The explicit Type lets Gson serialize generic containers, for example a List of String built
     * with a TypeToken, with their element types.
     */
    public void writeObject(final String key, final Object value, final Type type) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, new Gson().toJson(value, type));
        editor.commit();
    }

    /**
     * Returns a plain Object that the caller must cast. A null clazz returns null before Gson is
     * used. A missing key makes getString return DEFAULT, which is then handed to Gson as is.
     */
    public Object readObject(final String key, final Class clazz) {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(key, DEFAULT);
        if (json == null || clazz == null) {
            return null;
        }
        return gson.fromJson(json, clazz);
    }

    /**
     * The Type overload is the reader for data stored with generic types, and must be given the
     * same Type used when writing.
     */
    public Object readObject(final String key, final Type type) {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(key, DEFAULT);
        if (json == null || type == null) {
            return null;
        }
        return gson.fromJson(json, type);
    }
}
