package com.talmerel.futurescope;

 class PopupShowRunnable implements Runnable
{

    final PopupDisplayTask task;

    PopupShowRunnable(PopupDisplayTask displayTask)
    {
        task= displayTask;
    }

    /**
     * Skips showing if the activity is already finishing, which would otherwise fail on a dead
     * window.
     */
    public void run()
    {
        // 17 centers the popup on screen
        if (!task.launcher.isFinishing())
            task.popupWindow.showAtLocation(task.view, 17, 0, 0);
    }
}
