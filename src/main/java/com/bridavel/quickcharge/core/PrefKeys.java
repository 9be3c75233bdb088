/*
 * Holds the shared key strings for the flags read and written through PreferenceStore. The string
 * values are what get stored, not the field names. Changing a value leaves data saved under the
 * old key unread.
 */
package com.bridavel.quickcharge.core;

public class PrefKeys {
    public static String ultraFastModeKey = "ULTRA_FAST_MODE";
    public static String ultraDarkFilterKey = "ULTRA_DARK_FILTER";
    public static String chargerStatusKey = "CHARGER_STATUS";
    public static String gpsCheckKey = "GPS_CHECK";
    public static String btCheckKey="BT_CHECK";
    public static String syncCheckKey = "SYNC_CHECK";
    public static String sensorCheckKey = "SENSOR_CHECK";
    public static String notifyModeKey = "NOTIFY_MODE";
    public static String permissionKey = "PERMISSION_KEY";
    public static String firstLaunchKey = "FIRST_LAUNCH";
    public static String chargeConnectTimeKey = "CHARGE_CONNECT_TIME";
    public static String lockCheckKey = "LOCK_CHECK";
    public static String disabledAdsKey = "DISABLED_ASD";
    public static String appRemovedKey = "APP_REMOVED";
    public static String smartChargeCheckKey = "SMART_CHARGE_CHECK";
}
