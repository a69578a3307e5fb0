package com.talmerel.futurescope;

import android.view.View;
import android.widget.PopupWindow;

class PopupDisplayTask implements Runnable {
    final ResultDetails activity;
    final PopupWindow window;
    final View view;

    PopupDisplayTask(ResultDetails activity, PopupWindow pw, View rootView) {
        this.activity = activity;
        window = pw;
        view = rootView;
    }

    @Override
    public void run() {
        //showing popup window
        activity.runOnUiThread(new PopupDisplayOnUiTask(this));
    }

}
