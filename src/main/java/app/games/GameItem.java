package app.games;

/**
 * One row of a game list: a game with its times, result and holiday flag. Each list fills the
 * fields its rows show, through the constructor of its shape.
 */
public class GameItem {
    /**
     * Fields a constructor does not set stay null. Getters for another shape's fields return null.
     */
    private String gameId;
    private String title;
    private String days;
    private String openTime;
    private String closeTime;
    private String time;
    private String market;
    private String marketKey;
    private String marketTitle;
    private String result;
    private String holiday;
    private String date;

    /** A market with open and close times (home and results lists). */
    public GameItem(String gameId, String title, String days, String openTime, String closeTime, String result, String holiday, String date) {
        this.gameId = gameId;
        this.title = title;
        this.days = days;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.result = result;
        this.holiday = holiday;
        this.date = date;
    }

    /** A starline game of a market, at one time. */
    public GameItem(String gameId, String title, String market, String time, String result, String holiday, String date) {
        // The market name is read back by getMarket. openTime and closeTime stay null for this
        // shape.
        this.gameId = gameId;
        this.title = title;
        this.market = market;
        this.time = time;
        this.result = result;
        this.holiday = holiday;
        this.date = date;
    }

    /** A game at one time (Gali Desawar). */
    public GameItem(String gameId, String title, String time, String result, String holiday, String date) {
        this.gameId = gameId;
        this.title = title;
        this.time = time;
        this.result = result;
        this.holiday = holiday;
        this.date = date;
    }

    /** A draw between an open and a close time (roulette). */
    public GameItem(String gameId, String openTime, String closeTime, String result, String holiday) {
        // There is no title here, so getTitle returns null for a roulette row.
        this.gameId = gameId;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.result = result;
        this.holiday = holiday;
    }

    /** A starline history entry: the game time as title, with its market. */
    public GameItem(String gameId, String title, String marketKey, String marketTitle) {
        // holiday stays null here. GameListAdapter and GameListAdapter2 call equalsIgnoreCase on
        // getHoliday, so items of this shape cannot go into those lists.
        this.gameId = gameId;
        this.title = title;
        this.marketKey = marketKey;
        this.marketTitle = marketTitle;
    }

    public String getGameId() {
        return gameId;
    }

    public String getTitle() {
        return title;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getTime() {
        return time;
    }

    public String getMarket() {
        return market;
    }

    public String getMarketKey() {
        return marketKey;
    }

    public String getMarketTitle() {
        return marketTitle;
    }

    public String getResult() {
        return result;
    }

    /** The result, as the results lists label it. */
    public String getLabel() {
        // Returns the same field as getResult.
        return result;
    }

    public String getHoliday() {
        return holiday;
    }
}
