/*
 * Manages an auth token kept in private SharedPreferences and supplies it as a request header.
 * setAppContext must run first, because token lookup, saving and the device id all go through the
 * static ctx. When no token is saved, getToken returns a fresh one, built from a device id, a
 * timestamp and two random strings and then shuffled, without storing it.
 */
package app.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SessionHelper {
    public static String sessionPrefsName = "teraSession";
    public static String tokenKey = "uTokenValue";
    public static String dashboardActivity = "com.melvora.lexa4804.Dashboard";
    public static String loginActivity = "com.talmerel.futurescope.Login";
    public static SharedPreferences prefs;

    /**
     * Joins four dot-separated parts and then shuffles the characters, so the dots and parts end
     * up mixed together.
     */
    private static String generateToken() {
        String unshuffled = getAndroidId() + "." + getTimestamp() + "." + randomId() + "." + randomAlphanumericKey();
        return shuffleString(unshuffled);
    }

    public static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * A token is generated on every call, even when one is stored, because it is the default for
     * getString; the stored value wins when present.
     */
    public static String getToken(String key){
        prefs = getPrefs(ctx);
        String token = generateToken();
        return prefs.getString(key, token);
    }

    public static HashMap<String, String> getAuthHeaders(){
        HashMap<String, String> params = new HashMap<String, String>();
        // Sent under the header name AUTHNEW; with nothing saved, the value differs from one
        // request to the next.
        params.put("AUTHNEW",getToken(tokenKey));
        return params;
    }

    public static void saveToken(String key, String token){
        prefs = getPrefs(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, token);
        edit.apply();
    }

    @SuppressLint("StaticFieldLeak")
    public static Context ctx;
    public static void setAppContext(Context context){
        ctx = context;
    }

    /**
     * Falls back to the wlan0 hardware address when the secure id is null or empty.
     */
    public static String getAndroidId(){
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(androidId == null || androidId.isEmpty()){
            androidId = getWlanMac();
        }
        return androidId;
    }

    public static String getWlanMac(){
        String macAddress = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is read; its bytes become colon-separated hex
                // pairs, so bytes 0x0A and 0x1B give "0A:1B" once the trailing colon is dropped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    macAddress = "";
                }

                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    macBuilder.append(String.format("%02X:",b));
                }

                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                macAddress  = macBuilder.toString();
            }
        } catch (Exception ex) { }
        if(macAddress.isEmpty()){
            macAddress = getWifiMac(ctx);
        }
        return macAddress;
    }

    public static String getWifiMac(Context context) {
        WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = wimanager.getConnectionInfo().getMacAddress();
        if (macAddress == null) {
            // A fixed message replaces a missing address, so this method returns a non-null
            // string.
            macAddress = "Device don't have mac address or wi-fi is disabled";
        }
        return macAddress;
    }
    /**
     * The current local machine time in the format yyMMddHHmmss.
     * @return String - formatted date time
     */
    private static String getTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        return sdf.format(new Date());
    }

    /**
     * 30 random lowercase letters; below API 24 a 50 character
     * alphanumeric value is used instead.
     * @return String - random id
     */
    public static String randomId() {
        String str = null;
        Random random = new SecureRandom();
        // Random.ints needs API 24; its upper bound of 123 is exclusive, so codes run from 97 to
        // 122.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            str = random
                    .ints(97, 123) // 97 = a, 122 = z
                    .limit(30)
                    .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                    .toString();
        } else {
            str = randomAlphanumeric();
        }
        if (str == null) {
            str = randomAlphanumeric();
        }
        return str;
    }

    public static String randomAlphanumeric() {
        Random rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(50);
        for (int i = 0; i < 50; i++)
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(rnd.nextInt(36)));
        return sb.toString();
    }

    private static String randomAlphanumericKey() {
        Random random = new SecureRandom();
        StringBuilder builder = new StringBuilder(50);
        for (int i = 0; i < 50; ++i) {
            builder.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt(36)));
        }
        return builder.toString();
    }

    /**
     *
     * @param str - a string to shuffle
     * @return - shuffled string
     */
    static String shuffleString(String str) {
        // Splits the string in half, shuffles each half the same way and joins the halves in
        // random order. For example, "abcd" splits into "ab" and "cd", which may return as "ba"
        // and "cd" and join as "cdba". Length and characters are kept; only their order changes.
        if (str.length() <= 1) {
            return str;
        }
        int midpoint = str.length() / 2;
        String left = shuffleString(str.substring(0, midpoint));
        String right = shuffleString(str.substring(midpoint));

        return (Math.random() > 0.5) ? left + right : right + left;
    }

}
