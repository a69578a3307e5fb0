/*
 * Holds one fixed text value that FilterableAdapter matches against and shows.
 */
package app.bid;

public class Suggestion {

    private String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
