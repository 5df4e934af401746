/*
 * Static helpers and shared state used by the screens: service URL setup and lookup, device id and
 * token storage, simple alert dialogs, text formatting of numbers and dates, a connectivity check
 * and a few feature flags. The settings live in static fields, so every caller sees the same
 * values, and setUrl must run before serviceUrl builds any address.
 */
package com.zalrador.mobile.android.admin;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class Utility {

    private static String url;
    private static String baseUrl;
    private static String basePath;
    private static boolean multiStore;
    private static boolean unlockUser;
    /**
     * Defaults to N until setTftpFlag changes it; the boolean flags default to false.
     */
    private static String TFTPFlagValue = "N";

    private static String deviceId;
    private static String token;

    /**
     * Builds the id from the telephony device id, the SIM serial and the Android id. Prefixing
     * each with an empty string turns a null value into the text null instead of failing. The
     * Android id's hash forms the high 64 bits of the UUID, and the device id and SIM serial
     * hashes form the low 64 bits.
     */
    public static void setDeviceId(Context context, ContentResolver contentResolver) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        deviceId = deviceUuid.toString();
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setToken(String t) {
        token = t;
    }

    public static String getToken() {
        return token;
    }

    public static void setUrl(String newUrl) {
        url = newUrl;
    }

    /**
     * Shows an alert with a single OK button whose listener does nothing, so tapping it just
     * closes the alert.
     */
    public static void showAlert(Context context, String message) {

        Utility.showAlertBase(context, message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    public static void showAlertBase(Context context, String message, DialogInterface.OnClickListener listen) {

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setMessage(message);
        dialog.setButton("OK", listen);
        dialog.show();
    }

    /**
     * Example: serviceName Security gives the stored url followed by /Security.asmx; if setUrl was
     * never called, the address begins with null.
     */
    public static String serviceUrl(String serviceName) {
        return Utility.url + "/" + serviceName + ".asmx";
    }

    public static void setBaseUrl(String newBaseUrl) {
        baseUrl = newBaseUrl;
    }

    public static void setBasePath(String newBasePath) {
        basePath = newBasePath;
    }

    public static String basePath(String service) {
        return basePath + "/" + service + ".asmx";
    }

    public static String baseUrl() {
        return baseUrl;
    }

    /**
     * Empty input gives an empty string. Otherwise the number is truncated toward zero, so 12.7
     * gives 12 and -3.9 gives -3. Text that does not parse throws NumberFormatException to the
     * caller.
     */
    public static String DecimalToInt(String dec) {
        String s = "";

        if (dec.length() == 0) {

        } else {
            Double d = Double.parseDouble(dec);
            s = "" + d.intValue();

        }


        return s;
    }

    /**
     * Rounds half up to the given number of places, so 2.345 with 2 places gives 2.35. Empty input
     * is treated as 0 and gives 0.00 at 2 places, and unparseable text returns the plain string 0.
     */
    public static String DecimalToString(String dec, int places) {
        String s = "0";

        if (dec.length() == 0) {
            dec = "0";
        }

        try {
            BigDecimal bd = new BigDecimal(dec);
            s = bd.setScale(places, RoundingMode.HALF_UP).toString();
        } catch (Exception ex) {
            // Bad string to parse
        }


        return s;
    }

    /**
     * Negative values lose their minus sign and are wrapped in parentheses with a dollar sign, so
     * -12.5 with 2 places gives ($12.50). Values that are not negative get no symbol.
     */
    public static String DecimalToDollars(String dec, int places) {
        String d = Utility.DecimalToString(dec, places);

        if (d.startsWith("-")) {
            d = "($" + d.substring(1) + ")";

        }

        return d;
    }

    /**
     * Expects the form yyyy-MM-dd'T'HH:mm:ss and returns MM/dd/yyyy. Input that is null or does
     * not parse returns an empty string.
     */
    public static String DateParseToString(String dt) {
        String s = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date d = sdf.parse(dt);

            // getYear counts years from 1900, so values below 70 are years before 1970.
            if (d.getYear() < 70) {
                // Dates before 1970 are treated as unset
                s = "";
            } else {
                SimpleDateFormat tdf = new SimpleDateFormat("MM/dd/yyyy");
                s = tdf.format(d);
            }
        } catch (Exception ex) {

        }

        return s;
    }

    /**
     * True only when an active network exists and reports itself as both available and connected.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return ((conMgr.getActiveNetworkInfo() != null) &&
                (conMgr.getActiveNetworkInfo().isAvailable()) &&
                (conMgr.getActiveNetworkInfo().isConnected()));

    }

    public static boolean isMultiStore() {
        return multiStore;
    }

    public static void setMultiStore(boolean flag) {
        multiStore = flag;
    }

    public static boolean canUnlockUser() {
        return unlockUser;
    }

    public static void setCanUnlockUser(boolean flag) {
        unlockUser = flag;
    }

    public static void setTftpFlag(String flag) {
        TFTPFlagValue = flag;
    }

    public static String TftpFlag() {
        return TFTPFlagValue;
    }

    /**
     * Alternates between two colors by the parity of pos: 0 and 2 get the first, 1 and 3 the
     * second. pos must not be negative.
     */
    public static int rowColor(int pos) {

        int[] colors = {0x336A737D, 0x33003366};

        return colors[pos % colors.length];
    }
}
