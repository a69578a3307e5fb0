package util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks the user to turn automatic date and time back on: the bids rely on the device clock, so
 * the dialog cannot be dismissed and its button opens the date settings.
 */
public class AutoTimeChecker {

    /**
     * The dialog is shown as a side effect of construction and no reference is kept, so each new
     * instance shows another dialog on top.
     */
    public AutoTimeChecker(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Automatic date & time")
                .setMessage("Please turn on automatic date & time to continue.")
                .setCancelable(false)
                .setPositiveButton("Settings", (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS)))
                .show();
    }
}
