package com.melvora.lexa4805;

import android.os.Bundle;

/**
 * The starline bids of one market ("gameMarketKey", "1" when absent): GameHistory3's screen, with
 * the market's title ("gameMarketTitle") under the screen's title.
 */
public class GameHistory2 extends GameHistory3 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subtitle is set after super, once the action bar exists. A missing extra gives a
        // null subtitle.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("gameMarketTitle"));
    }

    @Override
    protected String historyUrl(String uId, String date, String gId) {
        String marketKey = getIntent().getStringExtra("gameMarketKey");
        // Without the extra the market is "1", the same default StarlineGame uses.
        if (marketKey == null)
            marketKey = "1";
        return "http://backend.example/api/starline_game.php?type=view&market=" + marketKey +
                "&date=" + date +"&g_id="+gId+ "&u_id=" + uId;
    }
}
