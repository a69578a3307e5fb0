/*
 * Shows ListItem rows in a RecyclerView and asks a listener for more rows as the user scrolls near
 * the end. The constructor hooks a scroll listener that compares the layout manager's item count
 * with the last visible position. Once that check trips, it calls onLoadMore and sets loading,
 * which blocks further calls until resetLoading clears it. Rows whose summary is null use the
 * count layout and the rest use the summary layout, picked in getItemViewType and built in
 * onCreateViewHolder.
 */
package app.bid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.naya.devamapp.R;

public class LoadMoreAdapter extends RecyclerView.Adapter {

    /**
     * How many positions before the end a request may fire: with 20 items, last visible 19 gives
     * 20 <= 20 and fires, while 18 gives 20 <= 19 and does not.
     */
    private int         threshold       = 1     ;
    private int         lastVisible, totalItemCount   ;
    private boolean     loading         ;

    private OnLoadMoreListener listener ;

    private List<ListItem> items  ;

    public LoadMoreAdapter(
            Context context, RecyclerView recyclerView, List<ListItem> items) {

        this.items = items  ;

        // The RecyclerView must already have a LinearLayoutManager set, since the scroll listener
        // reads the count and last visible position from it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager() ;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy)   ;

                // The item count and the last visible position, from the layout manager.
                totalItemCount     = layoutManager.getItemCount()    ;
                lastVisible      = layoutManager.findLastVisibleItemPosition()     ;

                // Ask for more items once, when the end of the list comes within the threshold
                if (!loading && totalItemCount <= lastVisible + threshold) {

                    if (listener != null) {

                        listener.onLoadMore() ;

                    }

                    // Set after the call so only one request fires; resetLoading clears it once
                    // the new items are in.
                    loading = true  ;

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int index) {

        // Type 2 selects the count layout and type 1 the summary layout in onCreateViewHolder.
        if (items.get(index).getSummary() == null) {

            return 2    ;

        } else {

            return 1    ;

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {

        if (viewHolder instanceof CountHolder) {

            ListItem    item    = items.get(index)  ;
            CountHolder holder  = (CountHolder) viewHolder ;

            holder.labelView.setText("" + item.getLabel());
            // Prefixes the detail with the literal "10 - ", so a detail of "5" shows as "10 - 5".
            holder.countView.setText("" + "10 - " + item.getDetail());

        } else if (viewHolder instanceof ItemHolder) {

            ListItem    item    = items.get(index) ;
            ItemHolder  holder  = (ItemHolder) viewHolder  ;
            holder.textView.setText(item.getSummary())  ;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 2) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.count_item, parent, false) ;
            return new CountHolder(view) ;

        } else if (viewType == 1) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_item, parent, false) ;
            return new ItemHolder(view) ;

        }
        return null;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        public TextView textView ;
        public ItemHolder(View v) {

            super(v) ;
            textView = v.findViewById(R.id.summaryText)    ;
            TextView countView  = v.findViewById(R.id.countText)    ;

        }
    }

    public interface OnLoadMoreListener {

        void onLoadMore()   ;
    }

    public class CountHolder extends RecyclerView.ViewHolder {

        TextView labelView, countView   ;

        CountHolder(View view) {

            super(view);

            labelView   = view.findViewById(R.id.labelText)   ;
            countView   = view.findViewById(R.id.countText) ;

        }
    }

    /**
     * Call after the requested rows have been added so the scroll listener may fire onLoadMore
     * again.
     */
    public void resetLoading() {
        loading = false ;
    }

    /**
     * Only one listener is kept and a later call replaces it; with null, no request is made but
     * loading is still set when the end is reached.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener ;
    }
}
