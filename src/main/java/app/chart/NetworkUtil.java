/*
 * Returns true only when an active network exists, is available and is connected; otherwise
 * returns false.
 */
package app.chart;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtil {
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
    }
}
