/*
 * Shows bid options as rows that display only each option's number. The option's type and points
 * are not bound, and no tap handler is set on the rows.
 */
package app.bid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.naya.devamapp.R;

/**
 * A chip per bid option, showing the option's number.
 */
public class BidTypeAdapter extends RecyclerView.Adapter<BidTypeAdapter.OptionHolder> {

    private Context             context  ;
    /**
     * The given list is held directly, so the count and contents follow whatever the owner puts in
     * it, with a notify call needed after changes.
     */
    private List<Bid>           options  ;
    private BidRemoveListener   listener ;

    public BidTypeAdapter(Context context, List<Bid> options, BidRemoveListener listener) {
        this.context    = context;
        this.options    = options;
        this.listener   = listener;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        // Options built with the two-argument Bid constructor have no points, so only the number
        // is bound.
        holder.numberView.setText(options.get(position).getNumber());
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bid_type_item, parent, false) ;
        return new OptionHolder(view)   ;
    }

    public class OptionHolder extends RecyclerView.ViewHolder {

        public TextView numberView ;

        public OptionHolder(View v) {
            super(v);
            numberView      = v.findViewById(R.id.bidTypeNumber)    ;
        }
    }
}
