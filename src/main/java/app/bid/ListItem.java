/*
 * Holds the label, summary and detail strings for one list row; having no setters, a row changes
 * only by making a new item.
 */
package app.bid;

public class ListItem {

    private String label;
    private String summary;
    private String detail;

    public ListItem(String label, String detail) {

        this.label  = label ;
        this.detail = detail;

    }

    public String getLabel() {
        return label;
    }

    public String getSummary() { return summary; }

    public String getDetail() {
        return detail;
    }
}
