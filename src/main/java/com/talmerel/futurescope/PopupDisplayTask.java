package com.talmerel.futurescope;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Delayed step that hands the popup show back to the activity's UI thread.
 */
class PopupDisplayTask implements Runnable
{

    final Activity launcher;
    final PopupWindow popupWindow;
    final View view;
    // the same activity and window under the names PopupDisplayOnUiTask reads
    final Activity activity;
    final PopupWindow window;


    PopupDisplayTask(Activity launcher, PopupWindow popupwindow, View view)
    {
        this.launcher = launcher;
        popupWindow= popupwindow;
        this.view = view;
        this.activity = launcher;
        window = popupwindow;
    }

    public void run()
    {
        launcher.runOnUiThread(new PopupShowRunnable(this));
    }
}
