/*
 * Posted with a delay by Launcher's maintenance popup. When it fires, it hands a
 * PopupShowRunnable, which reads its activity, window and view, to the activity's UI thread.
 */
package com.talmerel.futurescope;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

class PopupDisplayTask implements Runnable
{

    final Activity activity;
    final PopupWindow window;
    final View view;


    PopupDisplayTask(Activity activity, PopupWindow popupwindow, View view)
    {
        this.activity = activity;
        window= popupwindow;
        this.view = view;
    }

    public void run()
    {
        activity.runOnUiThread(new PopupShowRunnable(this));
    }
}
