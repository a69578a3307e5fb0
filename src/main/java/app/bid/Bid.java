package app.bid;

/**
 * One bid: the number played, its points and its type (may be empty).
 */
public class Bid {

    private String number;
    private String points;
    private String type;

    /**
     * A full bid as played. The type may be empty, and every value is kept exactly as given.
     */
    public Bid(String number, String points, String type) {

        this.number = number;
        this.points = points;
        this.type   = type;

    }

    /**
     * A bid option: only the number and its type, no points.
     */
    public Bid(String number, String type) {

        // Points stay null here, so getPoints returns null for an option.
        this.number = number;
        this.type   = type;

    }

    public String getNumber() {
        return number;
    }

    public String getPoints() {
        return points;
    }

    public String getType() {
        return type;
    }
}
