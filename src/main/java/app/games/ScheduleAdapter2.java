/*
 * Lists GameItem entries as schedule rows with formatted open and close times and a status, and
 * shows null entries as progress rows. Row 0 is shown as running and the other rows as starting
 * soon, unless the holiday field is "1". Tapping row 0 computes a pre-close time one minute before
 * closing and compares it with the device clock. Before that moment it opens GameRoulette with the
 * game's details; otherwise it opens RouletteWheel. The scroll listener asks for more data at the
 * list end; setOnLoadMoreListener supplies the callback and resetLoading lets the listener fire
 * again.
 */
package app.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvora.lexa4804.RouletteWheel;
import com.melvora.lexa4805.GameRoulette;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.naya.devamapp.R;

public class ScheduleAdapter2 extends RecyclerView.Adapter {

    private List<GameItem> items;
    private Context context;
    private Activity activity;

    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;
    /**
     * threshold 1 means loading triggers only when the last visible position is the final row.
     */
    private int totalItemCount, lastVisible, threshold = 1;

    public ScheduleAdapter2(Context context, RecyclerView recyclerView, List<GameItem> dataItems) {
        this.context = context;
        this.items = dataItems;
        // The cast throws unless context is an Activity, which the tap handler needs for
        // overridePendingTransition.
        this.activity = (Activity) context;

        // A LinearLayoutManager must be set before construction; the listener keeps this
        // reference.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With 10 rows, lastVisible 9 gives 10 <= 10 and triggers; lastVisible 8 gives 10
                // <= 9 and does not.
                totalItemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();

                //Load More
                if (!loadingMore && totalItemCount <= lastVisible + threshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // The flag is raised even without a listener and stays up until resetLoading
                    // clears it.
                    loadingMore = true;
                }
            }
        });
    }

    /**
     * Both date helpers use the device's default time zone, and their output matches the pattern
     * isLater parses.
     */
    private String getTodayDate() {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date());
    }

    private String getNowDateTime() {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date());
    }

    /**
     * Returns true when date2 is strictly later than date1. Both values must be
     * "yyyy-MM-dd HH:mm:ss", and any parse failure returns false.
     */
    public static boolean isLater(String date1, String date2) {
        // date2 is parsed first; if either string fails to parse, false is returned. Equal moments
        // also give false, because after is strict.
        try {
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d2 = sdformat.parse(date2);
            Date d1 = sdformat.parse(date1);
            return d2.after(d1);
        } catch (Exception ex) {
            return false;
        }
    }

    //Time
    public String formatTime(String in) {
        // Converts "HH:mm:ss" to "hh:mm a", so "13:15:00" becomes "01:15 PM" in an English locale.
        // A parse failure prints the trace and returns null.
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
        // Null entries select the progress row (1); non-null entries select schedule_item (0).
        return (items.get(position) == null) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ScheduleViewHolder) {
            final GameItem item = items.get(position);
            ScheduleViewHolder scheduleViewHolder = (ScheduleViewHolder) holder;

            // getHoliday must be non-null, because equalsIgnoreCase is called on it just below.
            scheduleViewHolder.openTime.setText("" + formatTime(item.getOpenTime()));
            scheduleViewHolder.closeTime.setText("" + formatTime(item.getCloseTime()));

            //Status
            if (item.getHoliday().equalsIgnoreCase("1")) {
                // A holiday row shows this status in the waiting color, whatever its position.
                scheduleViewHolder.status.setText("Game holiday");
                scheduleViewHolder.status.setTextColor(context.getResources().getColor(R.color.waiting));
            } else {
                // Position 0 is shown as running, and every later row as starting soon.
                if (position == 0) {
                    scheduleViewHolder.status.setText("Running now");
                    scheduleViewHolder.status.setTextColor(context.getResources().getColor(R.color.running));
                } else {
                    scheduleViewHolder.status.setText("Start soon");
                    scheduleViewHolder.status.setTextColor(context.getResources().getColor(R.color.waiting));
                }
            }

            // The bind-time position and item are captured in the listener, which is replaced on
            // each bind.
            scheduleViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        // Only the clock time is parsed and shifted, so a close of "10:30:00"
                        // gives "10:29:00", and "00:00:30" wraps to "23:59:30", which is then
                        // paired with today's date.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        String preCloseTimeStr = "";
                        try {
                            Date closeTime = sdf.parse(item.getCloseTime());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(closeTime);
                            calendar.add(Calendar.MINUTE, -1);//Pre close time
                            preCloseTimeStr = sdf.format(calendar.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Holiday is checked before the time comparison, so a holiday row 0 only
                        // shows a toast.
                        if (item.getHoliday().equalsIgnoreCase("1")) {
                            Toast.makeText(context, "Game holiday", Toast.LENGTH_SHORT).show();
                        } else {
                            // isLater is true while today's pre-close moment is still ahead of
                            // now. With a pre-close of "10:29:00", a tap at 10:20:00 opens
                            // GameRoulette, while a tap at 10:29:00 or later opens RouletteWheel.
                            // A parse failure inside isLater also leads to RouletteWheel.
                            if (!isLater(getNowDateTime(), getTodayDate() + " " + preCloseTimeStr)) {
                                Intent intent = new Intent(context, RouletteWheel.class);
                                context.startActivity(intent);
                                activity.overridePendingTransition(R.anim.wheel_enter, R.anim.wheel_exit);
                            } else {
                                // gameName uses the formatted times, while gameOpen, gameClose and
                                // gameTime carry the raw "HH:mm:ss" strings.
                                String gameName = formatTime(item.getOpenTime()) + " : " + formatTime(item.getCloseTime());
                                Intent intent = new Intent(context, GameRoulette.class);
                                intent.putExtra("gameId", item.getGameId());
                                intent.putExtra("gameName", gameName);
                                intent.putExtra("gameOpen", item.getOpenTime());
                                intent.putExtra("gameClose", item.getCloseTime());
                                intent.putExtra("gameTime", preCloseTimeStr);
                                context.startActivity(intent);
                                activity.overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                            }
                        }
                    } else {
                        // Any row after position 0 only shows this toast, including holiday rows.
                        Toast.makeText(context, "Start soon", Toast.LENGTH_SHORT).show();
                    }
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_item, parent, false);
            return new ScheduleViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_row, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Call this after the requested rows have been handled; until then, the scroll listener cannot
     * trigger again.
     */
    public void resetLoading() {
        loadingMore = false;
    }

    /**
     * If no listener is set when the trigger fires, loadingMore is still raised, so nothing fires
     * again until resetLoading is called.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        TextView openTime;
        TextView closeTime;
        RelativeLayout container;
        TextView status;

        /**
         * This inner holder reads the adapter's context field, which the adapter constructor sets
         * before any holder is created.
         */
        ScheduleViewHolder(View itemView) {
            super(itemView);
            openTime = itemView.findViewById(R.id.openTime);
            closeTime = itemView.findViewById(R.id.closeTime);
            container = itemView.findViewById(R.id.gameContainer);
            status = itemView.findViewById(R.id.gameStatus);

            //Pref
            final SharedPreferences sharedPreferences = context.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
            // Visibility is decided when the holder is created, not on bind. Only the value "1"
            // under "app_action" shows the container and status; the missing-key default "0" hides
            // them. Recycled holders keep the visibility they were built with.
            String statusStr = sharedPreferences.getString("app_action", "0");

            //Status
            if (statusStr.equalsIgnoreCase("1")) {
                container.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the views but keeps their space in the row's layout.
                container.setVisibility(View.INVISIBLE);
                status.setVisibility(View.INVISIBLE);
            }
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
