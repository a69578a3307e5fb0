/*
 * Shows GameItem entries in a RecyclerView. Each non-null entry becomes a title row reading open
 * time and close time in 12-hour form, and each null entry becomes a progress row. Tapping a title
 * starts GameHistory3 with the game id and a title of the form "Roulette : open - close", then
 * applies the open animation. The constructor registers a scroll listener that, once the final row
 * is visible and loadingMore is false, calls the load-more listener if set and then raises
 * loadingMore.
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

import com.melvora.lexa4805.GameHistory3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.naya.devamapp.R;

public class RouletteHistoryAdapter extends RecyclerView.Adapter {

    private List<GameItem> items;
    private Context context;
    private Activity activity;

    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private int totalItemCount, lastVisible, threshold = 1;

    public RouletteHistoryAdapter(Context context, RecyclerView recyclerView, List<GameItem> dataItems) {
        this.context = context;
        this.items = dataItems;
        // The cast requires context to be an Activity, which is later used for
        // overridePendingTransition.
        this.activity = (Activity) context;

        // The RecyclerView must already have a LinearLayoutManager; this reference is captured
        // once for all scroll events.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With 12 rows, the check passes at lastVisible 11 (12 <= 12) but not at 10 (12 <=
                // 11).
                totalItemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();

                //Load More
                if (!loadingMore && totalItemCount <= lastVisible + threshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Raising the flag after the call keeps later scroll events from triggering
                    // again while it stays true.
                    loadingMore = true;
                }
            }
        });
    }

    //Time
    public String formatTime(String in) {
        // Maps "HH:mm:ss" to "hh:mm a", so "18:00:00" becomes "06:00 PM" in an English locale. On
        // a ParseException it prints the trace and returns null.
        SimpleDateFormat fromFmt = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat toFmt = new SimpleDateFormat("hh:mm a");
        String result = null;

        try {
            Date fDate = fromFmt.parse(in);
            result = toFmt.format(fDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries get the progress row (1); other entries get the game_history_item row (0).
        return (items.get(position) == null) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RouletteViewHolder) {
            final GameItem item = items.get(position);
            // An item with open "09:00:00" and close "09:15:00" shows "09:00 AM : 09:15 AM".
            RouletteViewHolder rouletteViewHolder = (RouletteViewHolder) holder;

            //Title
            rouletteViewHolder.title.setText(formatTime(item.getOpenTime()) + " : " + formatTime(item.getCloseTime()));
            // The listener is reattached on every bind so a recycled row opens the item it now
            // displays.
            rouletteViewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, GameHistory3.class);
                    myIntent.putExtra("gameId", item.getGameId());
                    // For the same times, the extra becomes "Roulette : 09:00 AM - 09:15 AM",
                    // using a dash rather than the colon shown in the row.
                    myIntent.putExtra("gameTitle", "Roulette : " + formatTime(item.getOpenTime()) + " - " + formatTime(item.getCloseTime()));
                    context.startActivity(myIntent);
                    // Called after startActivity so the open_enter and open_exit animations
                    // replace the default transition.
                    activity.overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_history_item, parent, false);
            return new RouletteViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_row, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class RouletteViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        RouletteViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.gameTitle);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
