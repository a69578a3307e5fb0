package com.melvora.lexa4805;

/**
 * The standard bids: GameHistory3's screen, read from the file the standard bids are posted to.
 */
public class GameHistory1 extends GameHistory3 {

    /**
     * Builds the view URL from date, game id and user id, appended as given.
     */
    @Override
    protected String historyUrl(String uId, String date, String gId) {
        return "http://server.example/api/multibid_game.php?type=view&date=" +
                date +"&g_id="+gId+ "&u_id=" + uId;
    }
}
