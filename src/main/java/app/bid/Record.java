/*
 * Holds one record's display strings, set once by the constructor and read by RecordAdapter and
 * TitledRecordAdapter; fields are package-private, so those adapters may also read them directly.
 */
package app.bid;

public class Record {

    String code         ;
    String title        ;
    String subject      ;
    /**
     * Expected as "yyyy-MM-dd HH:mm:ss", the pattern both adapters parse before display.
     */
    String date         ;
    /**
     * Kept as text; adapters show it unchanged.
     */
    String amount       ;
    String status       ;
    String description  ;
    String note         ;
    /**
     * Both adapters show the description only when this equals "1", ignoring case, and it must not
     * be null for them.
     */
    String flag         ;

    public Record(
            String uid,
            String lid,
            String tid,
            String title,
            String code,
            String subject,
            String amount,
            String note,
            String trId,
            String status,
            String description,
            String flag,
            String date) {


        this.title          = title         ;
        this.code           = code          ;
        this.subject        = subject       ;
        this.amount         = amount        ;
        this.note           = note          ;
        this.status         = status        ;
        this.description    = description   ;
        this.flag           = flag          ;
        this.date           = date          ;

    }

    public String getFlag() {
        return flag;
    }

    public String getAmount() {
        return amount;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getSubject() {
        return subject;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
