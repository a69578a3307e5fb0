/*
 * Shows a paged list of games, one row each with the title, the open and close times in 12-hour
 * form, the result, and a button that opens a chart screen for that game's id. A null entry in
 * items becomes a spinner row instead: getItemViewType picks the type, onCreateViewHolder inflates
 * the row and onBindViewHolder fills it. The constructor adds a scroll listener to the given
 * RecyclerView. When the last item comes into view, the listener calls the load-more callback and
 * sets the loading flag so that it does not call again.
 */
package app.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvora.lexa4804.GChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import com.naya.devamapp.R;

public class ChartListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GameItem> items;

    /**
     * Slack in rows before the end. With 1, the trigger fires once position count - 1, the last
     * item, is visible.
     */
    private int visibleThreshold = 1;
    /**
     * Both values are refreshed from the layout manager on every scroll event and read only by the
     * check in that same event.
     */
    private int lastVisibleItem, totalItemCount;

    /**
     * Set true when the end-of-list trigger fires; while it is true, the scroll listener does
     * nothing.
     */
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;

    private Context context;

    /**
     * context must be an Activity, and recyclerView must already have a LinearLayoutManager set;
     * otherwise a cast below throws ClassCastException.
     */
    public ChartListAdapter(Context context, RecyclerView recyclerView, List<GameItem> items) {

        this.context = context;
        this.items = items;
        final Activity activity = (Activity) context;

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: with 20 items, last visible position 19 gives 20 <= 20 and fires, while
                // position 18 gives 20 <= 19 and does not. An empty list reports -1 as the last
                // visible position, so 0 <= 0 fires as well.
                if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });

    }

    /**
     * Parses an "HH:mm:ss" string and prints it as "hh:mm a" in the default locale, so "14:05:00"
     * becomes "02:05 PM". Input that does not match the pattern, such as "14:05", gives null.
     */
    public String formatTime12h(String time24hr) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
        String strTime;
        try {
            strTime = sdf12.format(sdf.parse(time24hr));
        } catch (ParseException e) {
            strTime = null;
            e.printStackTrace();
        }
        return strTime;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading placeholder: type 1 selects the progress row, and
        // any real item gets type 0, the chart row.
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ChartHolder) {

            final GameItem item = items.get(position);

            ((ChartHolder) holder).titleText.setText(item.getTitle());

            ((ChartHolder) holder).openText.setText("Open :" + formatTime12h(item.getOpenTime()));

            ((ChartHolder) holder).closeText.setText("Close :" + formatTime12h(item.getCloseTime()));

            ((ChartHolder) holder).resultText.setText(item.getResult());

            ((ChartHolder) holder).chartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The game id is appended as the g_id query parameter of the chart page
                    // address.
                    String chartUrl = "http://charts.example/back_end/standard_chart.php?g_id=" + item.getGameId();

                    // GChart receives three extras: the screen title, the address to load and a
                    // fixed "from" string.
                    Intent intent = new Intent(context, GChart.class);

                    intent.putExtra("title", item.getTitle() + " Result Chart");

                    intent.putExtra("url", chartUrl);

                    intent.putExtra("from", "com.melvora.lexa4811.DefaultApp");

                    context.startActivity(intent);

                }
            });

        } else if (holder instanceof ChartProgressHolder) {
            ((ChartProgressHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        // getItemViewType only ever returns 0 or 1, so it always leads to one of these two
        // branches.
        if (viewType == 0) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chart_row, viewGroup, false);
            vh = new ChartHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_row, viewGroup, false);
            vh = new ChartProgressHolder(v);
        } else {
            vh = null;
        }
        return vh;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Looks up the row's views once per inflated chart_row. The layout must contain all five ids,
     * or the matching field stays null.
     */
    public class ChartHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView openText;
        TextView closeText;
        TextView resultText;

        Button chartButton;

        ChartHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.title);
            openText = v.findViewById(R.id.open);
            closeText = v.findViewById(R.id.close);
            resultText = v.findViewById(R.id.result);

            chartButton = v.findViewById(R.id.chartButton);
        }

    }

    /**
     * Wraps progress_row. Its bar is set to indeterminate on bind because the list has no progress
     * value to show.
     */
    private class ChartProgressHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ChartProgressHolder(View v) {
            super(v);

            progressBar = v.findViewById(R.id.progressBar);
        }
    }

}
