/*
 * An immutable value for one bet type of a game: five game strings, the type's id and title, and
 * an int icon. The constructor sets every field, there are no setters, and BetTypeAdapter reads
 * the getters to fill a grid cell and the extras of the screen it opens.
 */
package x5;

/**
 * One bet type of a game: the game's fields, the type's id and title, and its icon (a drawable
 * resource id).
 */
public class BetType {
    private String gameId;
    private String gameTitle;
    private String gameMarket;
    private String gameOpen;
    private String gameClose;
    private String typeId;
    private String typeTitle;
    /**
     * A drawable resource id, passed to setImageResource and sent on to the bid screen as its
     * decimal String.
     */
    private int icon;

    public BetType(String gameId, String gameTitle, String gameMarket, String gameOpen, String gameClose, String typeId, String typeTitle, int icon) {
        this.gameId = gameId;
        this.gameTitle = gameTitle;
        this.gameMarket = gameMarket;
        this.gameOpen = gameOpen;
        this.gameClose = gameClose;
        this.typeId = typeId;
        this.typeTitle = typeTitle;
        this.icon = icon;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public String getGameMarket() {
        return gameMarket;
    }

    public String getGameOpen() {
        return gameOpen;
    }

    public String getGameClose() {
        return gameClose;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public int getIcon() {
        return icon;
    }
}
