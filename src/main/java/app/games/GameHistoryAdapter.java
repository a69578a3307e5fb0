/*
 * Shows GameItem entries in a RecyclerView, with each non-null entry as a tappable title row and
 * each null entry as a progress row. The title text is the item's title run through formatTime.
 * Tapping a title starts GameHistory2 with the game id, raw title and market key and title as
 * extras, then applies the open animation. A scroll listener registered in the constructor calls
 * the load-more listener, if one is set, once the final row is visible, and then raises
 * loadingMore so it does not fire again while that flag holds.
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

import com.melvora.lexa4805.GameHistory2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.naya.devamapp.R;

public class GameHistoryAdapter extends RecyclerView.Adapter {

    private List<GameItem> items;
    private Context context;
    private Activity activity;

    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private int totalItemCount, lastVisible, threshold = 1;

    public GameHistoryAdapter(Context context, RecyclerView recyclerView, List<GameItem> dataItems) {
        this.context = context;
        this.items = dataItems;
        // The cast fails with ClassCastException unless context is an Activity; the Activity is
        // needed for overridePendingTransition on tap.
        this.activity = (Activity) context;

        // The RecyclerView must already hold a LinearLayoutManager; this one instance is captured
        // by the listener for every later scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Both counters are refreshed on each scroll. For example, with 8 rows and
                // lastVisible 7, 8 <= 7 + 1 triggers loading, while lastVisible 6 does not.
                totalItemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();

                //Load More
                if (!loadingMore && totalItemCount <= lastVisible + threshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is present, which blocks later
                    // triggers while it stays true.
                    loadingMore = true;
                }
            }
        });
    }

    //Time
    public String formatTime(String in) {
        // Converts "HH:mm:ss" to "hh:mm a", so "21:30:00" becomes "09:30 PM" in an English locale.
        // If parsing fails, the trace is printed and null is returned.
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
        // Null entries map to the progress row (1) and the rest to game rows (0).
        return (items.get(position) == null) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GameViewHolder) {
            // Only game rows reach this branch, and their entries are non-null because
            // getItemViewType sends null entries to the progress row.
            final GameItem item = items.get(position);
            GameViewHolder gameViewHolder = (GameViewHolder) holder;

            //Title
            gameViewHolder.title.setText(formatTime(item.getTitle()));
            // A new listener replaces the old one on every bind, so a recycled row opens the item
            // it currently shows.
            gameViewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(context, GameHistory2.class);
                    myIntent.putExtra("gameId", item.getGameId());
                    // The raw title is passed here, not the formatTime result shown in the row.
                    myIntent.putExtra("gameTitle", item.getTitle());
                    myIntent.putExtra("gameMarketKey", item.getMarketKey());
                    myIntent.putExtra("gameMarketTitle", item.getMarketTitle());
                    context.startActivity(myIntent);
                    // This must follow startActivity to replace the default transition with the
                    // open_enter and open_exit animations.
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
            return new GameViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_row, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        GameViewHolder(View itemView) {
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
