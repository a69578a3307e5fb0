package com.talmerel.futurescope;

import android.view.Gravity;

class PopupDisplayOnUiTask implements Runnable {
    final PopupDisplayTask poTask;

    PopupDisplayOnUiTask(PopupDisplayTask pTask) {
        poTask = pTask;
    }

    @Override
    public void run() {
        if (!poTask.activity.isFinishing()) {
            poTask.window.showAtLocation(poTask.view, Gravity.CENTER, 0, 0);
        }
    }

}
