/*
 * Binds Record objects to titled_record_item rows, like RecordAdapter but with the code shown
 * beside the title and a comma in the date. TitledRecordHolder looks up the row's views once, and
 * onBindViewHolder fills them per position. It also uses the flag to show or hide the description.
 * formatDate turns the stored timestamp into the displayed date.
 */
package app.bid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.naya.devamapp.R;

public class TitledRecordAdapter extends RecyclerView.Adapter<TitledRecordAdapter.TitledRecordHolder> {

    private Context             context  ;
    private List<Record> records;

    public TitledRecordAdapter(Context context, List<Record> records) {
        this.context    = context;
        this.records    = records;
        Activity activity = ((Activity) context);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onBindViewHolder(TitledRecordAdapter.TitledRecordHolder holder, final int position) {

        final Record         record = records.get(position)    ;

        // Title and code joined as "title (code)": "Pump" and "A7" give "Pump (A7)"; a null code
        // prints as "null" by string concatenation.
        holder.titleView.setText(record.getTitle() + " " + "(" + record.getCode() + ")");
        holder.noteView.setText(record.getNote());
        holder.amountView.setText(record.getAmount());
        holder.statusView.setText(record.getStatus());
        holder.dateView.setText(formatDate(record.getDate()));

        // Flag must be non-null; only "1", in any case, shows the description. Setting visibility
        // in both branches clears what a reused holder showed for its last record.
        if (record.getFlag().equalsIgnoreCase("1")) {

            holder.descriptionContainer.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(record.getDescription());

        } else {

            holder.descriptionContainer.setVisibility(View.GONE);

        }
    }

    @Override
    public TitledRecordAdapter.TitledRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.titled_record_item, parent, false) ;
        return new TitledRecordHolder(view)   ;
    }

    // Converts a "yyyy-MM-dd HH:mm:ss" timestamp to a display date; null if it cannot be parsed
    public String formatDate(String dateString)  {

        SimpleDateFormat inputFormat   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
        // Same as RecordAdapter's output but with a comma after the month; both formatters use the
        // default locale and time zone, so the time is dropped rather than shifted.
        SimpleDateFormat outputFormat   = new SimpleDateFormat("dd MMM, yyyy")      ;

        try {

            Date date = inputFormat.parse(dateString);
            return outputFormat.format(date) ;

        } catch (ParseException e) {

            e.printStackTrace();
        }
        // setText shows this null as an empty date.
        return null;
    }

    public class TitledRecordHolder extends RecyclerView.ViewHolder {

        public TextView titleView   ;
        public TextView amountView  ;
        public TextView noteView    ;
        public TextView statusView  ;
        public TextView descriptionView  ;

        public LinearLayout descriptionContainer;

        public TextView dateView ;

        /**
         * Each id must exist in titled_record_item; a missing one leaves its field null and
         * binding that view would fail.
         */
        @SuppressLint("ClickableViewAccessibility")
        public TitledRecordHolder(View v) {
            super(v);
            titleView       = v.findViewById(R.id.titleText)    ;
            noteView        = v.findViewById(R.id.noteText)   ;
            amountView      = v.findViewById(R.id.amountText)    ;
            statusView      = v.findViewById(R.id.statusText)    ;
            descriptionContainer     = v.findViewById(R.id.descriptionLayout) ;
            descriptionView      = v.findViewById(R.id.descriptionText)    ;
            dateView        = v.findViewById(R.id.dateText)      ;

        }
    }
}
