package com.melvora.lexa4804;

import android.view.Gravity;

class PopupShowTask implements Runnable {
    final PopupPoster poster;

    PopupShowTask(PopupPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        if (!this.poster.dashboard.isFinishing()) {
            this.poster.window.showAtLocation(this.poster.view,
                    Gravity.CENTER, 0, 0);
        }
    }
}
