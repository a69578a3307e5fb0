/*
 * Shows the task's popup centered over its view on the UI thread, unless the activity is already
 * finishing.
 */
package com.talmerel.futurescope;

import android.view.Gravity;

 class PopupShowRunnable implements Runnable
{

    final PopupDisplayTask task;

    PopupShowRunnable(PopupDisplayTask displayTask)
    {
        task= displayTask;
    }

    public void run()
    {
        if (!task.activity.isFinishing())
            task.window.showAtLocation(task.view, Gravity.CENTER, 0, 0);
    }
}
