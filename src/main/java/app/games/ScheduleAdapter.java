/*
 * Lists scheduled games with the title, the 12-hour time, the result, a live countdown to that
 * time today and a status of Holiday, Running or Closed. The rows only display data and handle no
 * taps. On bind, the current clock is compared with today's date joined to the item's time, and
 * startCountdown keeps its timer in the countdown view's tag so a recycled row can stop it. Null
 * entries become spinner rows, and a scroll listener requests more items at the end of the list
 * until resetLoading is called.
 */
package app.games;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.naya.devamapp.R;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GameItem> items;

    /**
     * With 1, a load is requested once the last item, position count - 1, is visible.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;

    /**
     * Set when the callback fires and cleared only by resetLoading, so one scroll to the end asks
     * once per load.
     */
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;

    private Context context;

    /**
     * context must be an Activity and recyclerView must already have a LinearLayoutManager;
     * otherwise a cast here throws ClassCastException.
     */
    public ScheduleAdapter(Context context, RecyclerView recyclerView, List<GameItem> items) {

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

                // Example: with 12 items, last visible position 11 gives 12 <= 12 and fires. An
                // empty list reports -1, so 0 <= 0 fires too.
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
     * Current local time in the "yyyy-MM-dd HH:mm:ss" form that startCountdown and isAfterDateTime
     * parse.
     */
    private String currentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Date part only. It is joined with an item's "HH:mm:ss" time to make a timestamp for today.
     */
    private String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Returns true only if the second argument is strictly later than the first. For example,
     * 09:00:00 against 18:00:00 on one date gives true, and equal times give false. Any exception,
     * including a failed parse, returns false.
     */
    public static boolean isAfterDateTime(String targetDateTimeStr, String targetTimeStr) {
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            java.util.Date targetTime = sdf.parse(targetTimeStr);

            java.util.Date targetDateTime = sdf.parse(targetDateTimeStr);

            return targetTime.after(targetDateTime);

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Turns "HH:mm:ss" into "hh:mm a" in the default locale, so "18:00:00" becomes "06:00 PM".
     * Input that does not match the pattern returns null.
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

    public void startCountdown(String currentDateTime, String futureDateTime, final TextView textView) {

        // The view may still run the timer of the item its row showed before; stop it first.
        if (textView.getTag() instanceof CountDownTimer) {
            ((CountDownTimer) textView.getTag()).cancel();
            textView.setText("");
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date current = null;
        Date future = null;
        try {
            current = formatter.parse(currentDateTime);
            future = formatter.parse(futureDateTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return;
        }

        // Both strings parsed here; a missing or malformed time returned above with no countdown.
        long diff = future.getTime() - current.getTime();

        // diff is under one day either way, because the future time is today plus the item's time.
        // For example, 7,265,900 ms gives seconds 5, minutes 1, hours 2 and days 0.
        long seconds = diff / 1000 % 60;
        long minutes = diff / (60 * 1000) % 60;
        long hours = diff / (60 * 60 * 1000) % 24;
        long days = diff / (24 * 60 * 60 * 1000);

        NumberFormat formatter2 = new DecimalFormat("00");

        // The recombined sum is diff cut to whole seconds, so the example gives 7,265,000 ms.
        // After the item's time it is negative, and a CountDownTimer with a duration of zero or
        // less calls onFinish at once without ticking.
        long totalDiff = TimeUnit.DAYS.toMillis(days)
                + TimeUnit.MINUTES.toMillis(minutes)
                + TimeUnit.HOURS.toMillis(hours)
                + TimeUnit.SECONDS.toMillis(seconds);

        CountDownTimer timer =
                new CountDownTimer(totalDiff, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // the formatted values below are not used
                        formatter2.format(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)));
                        formatter2.format(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                        formatter2.format(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                        // Hours are printed unwrapped, and minutes and seconds have the larger
                        // units removed, so 7,265,000 ms shows as 02:01:05.
                        String timerText = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                        textView.setText(timerText);

                    }

                    // Nothing is reset when the countdown ends, so the row keeps the last tick's
                    // text.
                    public void onFinish() {
                    }
                };

        timer.start();
        // Keeping the timer in the tag lets the next call on this view cancel it before starting
        // another one.
        textView.setTag(timer);

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading placeholder and selects the progress row as type 1;
        // real items use type 0.
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ScheduleHolder) {

            final GameItem scheduleItem = items.get(position);

            ((ScheduleHolder) holder).titleText.setText(scheduleItem.getTitle());

            ((ScheduleHolder) holder).timeText.setText(formatTime12h(scheduleItem.getTime()));

            ((ScheduleHolder) holder).resultText.setText(scheduleItem.getResult());

            // Taken once per bind, so both the countdown start and the status below reflect the
            // clock at bind time until the row is bound again.
            String currentDateTime = currentDateTime();
            String futureDateTime = currentDate() + " " + scheduleItem.getTime();

            // Each bind starts a new timer on the row's view; startCountdown first stops the one a
            // recycled row was still running.
            startCountdown(currentDateTime, futureDateTime, ((ScheduleHolder) holder).countdownText);

            // Only the value "1", case ignored, marks a holiday, and it takes priority over the
            // time check. Otherwise the status is Running while today's item time is still ahead
            // of now, and Closed once it has passed or fails to parse.
            if (scheduleItem.getHoliday().equalsIgnoreCase("1")) {
                ((ScheduleHolder) holder).statusText.setText("Holiday");
                ((ScheduleHolder) holder).statusText
                        .setTextColor(context.getResources().getColor(R.color.closed));
            } else if (isAfterDateTime(currentTimestamp(), currentDate() + " " + scheduleItem.getTime())) {
                ((ScheduleHolder) holder).statusText.setText("Running");
                ((ScheduleHolder) holder).statusText
                        .setTextColor(context.getResources().getColor(R.color.running));
            } else {
                ((ScheduleHolder) holder).statusText.setText("Closed");
                ((ScheduleHolder) holder).statusText
                        .setTextColor(context.getResources().getColor(R.color.closed));
            }


        } else if (holder instanceof ScheduleProgressHolder) {
            ((ScheduleProgressHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == 0) {
            // getItemViewType only ever returns 0 or 1, so one of these two branches always builds
            // the holder.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.schedule_row, viewGroup, false);
            vh = new ScheduleHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_row, viewGroup, false);
            vh = new ScheduleProgressHolder(v);
        } else {
            vh = null;
        }
        return vh;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Call this after appending new items, so that the next scroll to the end can request another
     * page.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * Until a listener is set, reaching the end still sets loading, so resetLoading must run
     * before the new listener can be called.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Looks up the row's views once per inflated schedule_row. The layout must hold all five ids,
     * or the matching field stays null.
     */
    public class ScheduleHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView resultText;
        TextView statusText;
        TextView countdownText;

        ScheduleHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.title);
            timeText = v.findViewById(R.id.time);
            resultText = v.findViewById(R.id.result);
            statusText = v.findViewById(R.id.status);
            countdownText = v.findViewById(R.id.countdown);
        }

    }

    /**
     * Wraps progress_row. Its bar is set to indeterminate on bind because there is no progress
     * value.
     */
    private class ScheduleProgressHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ScheduleProgressHolder(View v) {
            super(v);

            progressBar = v.findViewById(R.id.progressBar);
        }
    }

}
