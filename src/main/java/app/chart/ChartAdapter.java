/*
 * Shows a list of game rows, each with a name, open and close times and a result, and asks for
 * more data as the user scrolls near the end. The constructor attaches a scroll listener to the
 * RecyclerView. That listener calls the registered OnLoadMoreListener once the last visible
 * position comes within threshold of the item count. It then stays silent until resetLoading is
 * called. Binding picks a game row or a progress row per position, and a game row's button opens
 * the chart activity for that game.
 */
package app.chart;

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
import com.naya.devamapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so changes the caller makes to the list show up here after a notify call.
     */
    private List<GameItem> items;
    private Context context;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    /**
     * Rows of slack before the end: with 20 items the trigger fires once the last visible position
     * reaches 19, since 20 <= 19 + 1.
     */
    private int threshold = 1;
    private int totalItemCount;
    private int lastVisible;

    public ChartAdapter(Context ctx, RecyclerView rv, List<GameItem> list) {
        context = ctx;
        items = list;
        final Activity activity = (Activity) ctx;
        // The layout manager is read once here, so it must already be set on the RecyclerView and
        // be a LinearLayoutManager, or the cast fails.
        final LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Both values are re-read on every scroll event, so the check below always works
                // on current counts.
                totalItemCount = lm.getItemCount();
                lastVisible = lm.findLastVisibleItemPosition();
                // The listener fires only while loading is false, and loading is set true right
                // after, until resetLoading sets it back to false.
                if (!loading && (totalItemCount <= (lastVisible + threshold))) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    /**
     * Converts a 24-hour time such as "14:05:00" into a 12-hour one such as "02:05 PM", with the
     * AM/PM marker taken from the default locale. Input that fails to parse is logged and null is
     * returned, which the label concatenation shows as "null".
     */
    public String formatTime(String input){

        // Both formats are created per call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
        String result = null;
        try {
            result = outputFormat.format(inputFormat.parse(input));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up the views of one game row once at inflation, so binding does not search the view
     * tree again.
     */
    public class GameViewHolder extends RecyclerView.ViewHolder {
        TextView tvGame,tvOpen,tvClose,tvResult;
        Button btMore;

        GameViewHolder(View view) {
            super(view);
            tvGame = view.findViewById(R.id.tv_game);
            tvOpen = view.findViewById(R.id.tv_open);
            tvClose = view.findViewById(R.id.tv_close);
            tvResult = view.findViewById(R.id.tv_result);
            btMore = view.findViewById(R.id.bt_more);
        }
    }

    //progressbar viewholder define here...
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Returns 0 for a null list, so the adapter can exist before data arrives.
     */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // null entries are shown as a loading row
    @Override
    public int getItemViewType(int position) {
        // Type 0 is a game row and type 1 the progress row; onCreateViewHolder switches on these
        // same values.
        return items.get(position) == null ? 1 : 0;
    }

    //Override onCreateViewHolder which deals with the inflation of the card layout as an item for the RecyclerView.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nl02, parent, false);
            return new GameViewHolder(v);
        }else if(viewType == 1){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nl09, parent, false);
            return new ProgressViewHolder(v);
        }
        // Reached only for a type other than 0 or 1, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder class; this matches the view type because each type inflates
        // exactly one holder class.
        if(holder instanceof GameViewHolder){
            final GameItem item = items.get(position);
            final GameViewHolder h = (GameViewHolder) holder;
            h.tvGame.setText(item.getName());
            h.tvOpen.setText("Open :"+ formatTime(item.getOpenTime()));
            h.tvClose.setText("Close :"+formatTime(item.getCloseTime()));
            h.tvResult.setText(item.getResult());

            // A new listener is set on every bind, replacing the one left by the row's previous
            // item, so a recycled row opens the chart for the item it shows now.
            h.btMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The game id goes into the query string of the chart page address, which is
                    // passed to the chart activity together with a title and a source name.
                    String gameId=item.getId();
                    String link="http://results.example/back_end/standard_chart.php?g_id="+gameId;
                    Intent i = new Intent(context, GChart.class);
                    i.putExtra("title",item.getName()+" Result Chart");
                    i.putExtra("url",link);
                    i.putExtra("from","com.talmerel.futurescope.ResultDetails");
                    // Started from the constructor's context, which the constructor's cast
                    // requires to be an Activity.
                    context.startActivity(i);
                }
            });
        }else if(holder instanceof ProgressViewHolder){
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            // Indeterminate mode keeps the bar animating without a progress value.
            progressViewHolder.progressBar.setIndeterminate(true);

        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Re-arms the scroll trigger; until this is called, no further onLoadMore calls are made
     * however far the user scrolls.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * While this is null, the trigger still sets loading, so reaching the end then uses up the
     * trigger with no callback.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

}
