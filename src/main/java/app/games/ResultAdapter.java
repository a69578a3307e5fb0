/*
 * Lists GameItem entries in a RecyclerView. Each non-null entry shows a 12-hour time and a label
 * wrapped in braces, and each null entry shows an indeterminate progress row. The view type from
 * getItemViewType decides which layout onCreateViewHolder inflates and which branch of
 * onBindViewHolder fills it. In the constructor, a scroll listener calls the load-more listener
 * when the final row becomes visible, if one is set, and raises loadingMore so it does not fire
 * again while that flag holds.
 */
package app.games;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.naya.devamapp.R;

public class ResultAdapter extends RecyclerView.Adapter {

    private List<GameItem> items;

    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private int totalItemCount, lastVisible, threshold = 1;

    public ResultAdapter(Context context, RecyclerView recyclerView, List<GameItem> dataItems) {
        this.items = dataItems;
        // Casting here throws ClassCastException when context is not an Activity.
        Activity activity = (Activity) context;

        // A LinearLayoutManager must already be attached, because its reference is taken once and
        // reused by the scroll listener.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // For example, with 15 rows the trigger needs lastVisible 14, since 15 <= 14 + 1;
                // at 13 the check fails.
                totalItemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();

                //Load More
                if (!loadingMore && totalItemCount <= lastVisible + threshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Setting this after the call keeps each further scroll from triggering again
                    // while it remains true.
                    loadingMore = true;
                }
            }
        });
    }

    //Time
    public String formatTime(String in) {
        // Turns "HH:mm:ss" into "hh:mm a", so "07:45:00" becomes "07:45 AM" in an English locale.
        // A parse failure prints the trace and yields null.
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
        // A null entry selects the progress layout (1); a non-null entry selects result_item (0).
        return (items.get(position) == null) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ResultViewHolder) {
            // Reached only for non-null entries, because null entries are given progress-row
            // holders.
            final GameItem item = items.get(position);
            ResultViewHolder resultViewHolder = (ResultViewHolder) holder;

            //Title
            resultViewHolder.timeView.setText(formatTime(item.getTime()));
            // A label "5" is shown as "{ 5 }".
            resultViewHolder.resultView.setText("{ " + item.getLabel() + " }");

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_item, parent, false);
            return new ResultViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_row, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView resultView;

        ResultViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.resultTime);
            resultView = itemView.findViewById(R.id.resultLabel);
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
