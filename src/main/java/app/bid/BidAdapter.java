/*
 * Shows bids as rows of number and points, each with a delete button that reports the row's
 * current position to a BidRemoveListener. The adapter reads the list it was given directly, so
 * the owner edits that same list and then notifies the adapter. The count and binding follow the
 * list as it stands.
 */
package app.bid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.naya.devamapp.R;

/**
 * A row per bid (number and points) with a delete control; the caller removes the bid from the
 * shared list and notifies this adapter.
 */
public class BidAdapter extends RecyclerView.Adapter<BidAdapter.BidHolder> {

    private Context             context  ;
    /**
     * The list is held, not copied, so removals the owner makes show up once it notifies this
     * adapter.
     */
    private List<Bid>           bids     ;
    private BidRemoveListener   listener ;

    public BidAdapter(Context context, List<Bid> bids, BidRemoveListener listener) {
        this.context    = context;
        this.bids       = bids;
        this.listener   = listener;
    }

    @Override
    public int getItemCount() {
        return bids.size();
    }

    @Override
    public void onBindViewHolder(final BidHolder holder, int position) {

        final Bid bid = bids.get(position) ;

        holder.numberView.setText(bid.getNumber());
        holder.pointsView.setText(bid.getPoints());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from the bound position,
                // because earlier deletions shift rows without rebinding this one.
                listener.removeBid(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public BidHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, since RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bid_item, parent, false) ;
        return new BidHolder(view)   ;
    }

    public class BidHolder extends RecyclerView.ViewHolder {

        public TextView numberView  ;
        public TextView pointsView  ;
        public Button   deleteButton;

        public BidHolder(View v) {
            super(v);
            numberView      = v.findViewById(R.id.bidNumber)    ;
            pointsView      = v.findViewById(R.id.bidPoints)    ;
            deleteButton    = v.findViewById(R.id.bidDelete)    ;
        }
    }
}
