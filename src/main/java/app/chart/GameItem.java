package app.chart;

/**
 * One row of the results list: a game with its open and close times and its result text.
 */
public class GameItem {
    private String id;
    private String name;
    private String days;
    private String openTime;
    private String closeTime;
    private String result;
    private String forceClose;

    /**
     * All values are stored as given, including null. Nothing is parsed or checked here.
     */
    public GameItem(String id, String name, String days, String openTime, String closeTime, String result, String forceClose) {
        this.id = id;
        this.name = name;
        this.days = days;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.result = result;
        this.forceClose = forceClose;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The times are plain strings, parsed only where they are shown.
     */
    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getResult() {
        return result;
    }
}
