/*
 * Shows a paged list of game titles. Tapping a title opens the history screen for that game,
 * passing its id and title. Null entries in items become spinner rows. A scroll listener asks for
 * more items once the last position is visible, then waits for resetLoading before asking again.
 */
package app.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvora.lexa4805.GameHistory1;

import java.util.List;

import com.naya.devamapp.R;

public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GameItem> items;

    /**
     * With 1, the trigger needs position count - 1, the last item, to be visible: with 20 items,
     * position 19 fires and 18 does not.
     */
    private int visibleThreshold = 1;
    /**
     * Refreshed from the layout manager on each scroll event and read only by the check in that
     * same event.
     */
    private int lastVisibleItem, totalItemCount;

    private boolean loading;
    private OnLoadMoreListener loadMoreListener;

    private Context context;
    private Activity activity;

    /**
     * context must be an Activity, since it is kept for overridePendingTransition, and
     * recyclerView must already have a LinearLayoutManager; otherwise a cast here throws
     * ClassCastException.
     */
    public HistoryListAdapter(Context context, RecyclerView recyclerView, List<GameItem> items) {

        this.context = context;
        this.items = items;

        activity = (Activity) context;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                // On an empty list the last visible position is -1, so 0 <= 0 fires the trigger
                // straight away.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Once triggered, loading stays true until resetLoading, so the callback runs once
                // per load. It is skipped if no listener is set yet.
                if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading placeholder: type 1 selects the progress row, and
        // real items get type 0, the title row.
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof HistoryHolder) {

            final GameItem item = items.get(position);

            ((HistoryHolder) holder).titleText.setText(item.getTitle());

            ((HistoryHolder) holder).titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // GameHistory1 receives the game's id and title as extras.
                    Intent intent = new Intent(context, GameHistory1.class);

                    intent.putExtra("gameId", item.getGameId());

                    intent.putExtra("gameTitle", item.getTitle());

                    context.startActivity(intent);
                    // Called right after startActivity so the slide animations apply to this
                    // transition.
                    activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                }
            });

        } else if (holder instanceof HistoryProgressHolder) {
            ((HistoryProgressHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        // getItemViewType only ever returns 0 or 1, so one of these two branches always builds the
        // holder.
        if (viewType == 0) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_row, viewGroup, false);
            vh = new HistoryHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_row, viewGroup, false);
            vh = new HistoryProgressHolder(v);
        } else {
            vh = null;
        }
        return vh;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Call this once new items are in the list, so that the next scroll to the end can ask again.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * Can be set after construction. Until then, reaching the end still sets loading, so
     * resetLoading must run before a later scroll calls the new listener.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Looks up the title view once per inflated history_row; the layout must hold the title id.
     */
    public class HistoryHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        HistoryHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.title);
        }

    }

    /**
     * Wraps progress_row, whose bar is made indeterminate on bind because there is no progress
     * value.
     */
    private class HistoryProgressHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public HistoryProgressHolder(View v) {
            super(v);

            progressBar = v.findViewById(R.id.progressBar);
        }
    }

}
