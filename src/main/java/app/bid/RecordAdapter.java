/*
 * Binds a list of Record objects to record_item rows in a RecyclerView. onCreateViewHolder
 * inflates a row, and RecordHolder looks up its views once. onBindViewHolder then fills title,
 * note, amount and status as given, the date through formatDate, and shows or hides the
 * description by the record's flag. The list is read directly, so callers that change it must
 * notify the adapter.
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

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordHolder> {

    private Context             context  ;
    private List<Record>        records;

    public RecordAdapter(Context context, List<Record> records) {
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
    public void onBindViewHolder(RecordAdapter.RecordHolder holder, final int position) {

        final Record        record = records.get(position)    ;

        holder.titleView.setText(record.title);
        holder.noteView.setText(record.getNote());
        holder.amountView.setText(record.getAmount());
        holder.statusView.setText(record.getStatus());
        holder.dateView.setText(formatDate(record.getDate()));

        // Both branches set visibility because holders are reused: a row that showed a description
        // would otherwise keep it for a record whose flag is not "1". GONE also removes the space
        // the container took.
        if (record.getFlag().equalsIgnoreCase("1")) {

            holder.descriptionContainer.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(record.getDescription());

        } else {

            holder.descriptionContainer.setVisibility(View.GONE);

        }
    }

    @Override
    public RecordAdapter.RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_item, parent, false) ;
        return new RecordHolder(view)   ;
    }

    // Converts a "yyyy-MM-dd HH:mm:ss" timestamp to a display date; null if it cannot be parsed
    public String formatDate(String dateString)  {

        // New formatters on each call, both in the default locale and time zone, so the wall-clock
        // time is only re-laid out, never shifted; the month name follows the locale.
        SimpleDateFormat inputFormat   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"  );
        SimpleDateFormat outputFormat   = new SimpleDateFormat("dd MMM yyyy"          );

        try {

            Date date = inputFormat.parse(dateString);
            // Keeps only the day, short month name and year; the time of day is dropped.
            return outputFormat.format(date) ;

        } catch (ParseException e) {

            e.printStackTrace();
        }
        // A null result makes setText show an empty date.
        return null;
    }

    public class RecordHolder extends RecyclerView.ViewHolder {

        public TextView titleView   ;
        public TextView amountView  ;
        public TextView noteView    ;
        public TextView statusView  ;
        public TextView descriptionView  ;

        public LinearLayout descriptionContainer;

        public TextView dateView ;

        /**
         * The layout must contain every id looked up here; findViewById returns null for a missing
         * one and binding would then fail.
         */
        @SuppressLint("ClickableViewAccessibility")
        public RecordHolder(View v) {
            super(v);
            titleView       = v.findViewById(R.id.titleText)           ;
            noteView        = v.findViewById(R.id.noteText)           ;
            amountView      = v.findViewById(R.id.amountText)         ;
            statusView      = v.findViewById(R.id.statusText)         ;
            descriptionContainer     = v.findViewById(R.id.descriptionLayout)          ;
            descriptionView      = v.findViewById(R.id.descriptionText)          ;
            dateView        = v.findViewById(R.id.dateText)           ;

        }
    }
}
