package com.talmerel.futurescope;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Delayed step that hands the popup show back to the activity's UI thread.
 */
class PopupDisplayTask implements Runnable
{

    final com.talmerel.futurescope.Launcher launcher;
    final PopupWindow popupWindow;
    final View view;


    PopupDisplayTask(Launcher launcher, PopupWindow popupwindow, View view)
    {
        this.launcher = launcher;
        popupWindow= popupwindow;
        this.view = view;
    }

    public void run()
    {
        launcher.runOnUiThread(new PopupShowRunnable(this));
    }
}
