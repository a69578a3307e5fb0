/*
 * Lists today's games with each game's 12-hour time, its result, a live countdown and a status of
 * Holiday, Running or Closed. On bind, the current clock is compared with today's date joined to
 * the item's time. startCountdown ticks the remaining time into the row each second and keeps its
 * timer in the view's tag, so a recycled row can stop it. Tapping the icon repeats the status
 * check and either opens the game screen or shakes the card, vibrates and shows a toast. Null
 * entries become spinner rows, and a scroll listener requests more items at the end of the list
 * until resetLoading is called.
 */
package app.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvora.lexa4803.GameType2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.naya.devamapp.R;

public class GameListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GameItem> items;

    /**
     * With 1, a load is requested once position count - 1, the last item, is visible.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;

    /**
     * Set true when the callback fires and cleared only by resetLoading, so scrolling at the end
     * of the list asks for more just once per load.
     */
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;

    private Context context;
    private Activity activity;

    /**
     * context must be an Activity, since it is kept for overridePendingTransition, and
     * recyclerView must already have a LinearLayoutManager; otherwise a cast here throws
     * ClassCastException.
     */
    public GameListAdapter3(Context context, RecyclerView recyclerView, List<GameItem> items) {

        this.context = context;
        this.items = items;
        activity = (Activity) context;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: with 20 items, last visible position 19 gives 20 <= 20 and fires, but
                // 18 does not. An empty list reports -1 as last visible, so 0 <= 0 also fires.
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
     * Current local time as "yyyy-MM-dd HH:mm:ss", the format that startCountdown and
     * isAfterDateTime parse.
     */
    private String currentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Date part only. onBindViewHolder joins it with an item's "HH:mm:ss" time to build a full
     * timestamp for today.
     */
    private String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Returns true only when the second argument is strictly later than the first, with both in
     * "yyyy-MM-dd HH:mm:ss". For example, 14:00:00 against 15:30:00 on the same date gives true,
     * and equal times give false. Any exception, including a parse error, also gives false, which
     * the callers treat as Closed.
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
     * Turns "HH:mm:ss" into "hh:mm a" in the default locale, so "14:05:00" becomes "02:05 PM".
     * Input that does not match, such as "14:05", returns null.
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

    /**
     * Ticks every second on textView until futureDateTime. Both strings must be "yyyy-MM-dd
     * HH:mm:ss". A parse failure starts no countdown.
     */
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

        // The future time is always today's date plus the item's time, so diff stays under one day
        // either way: positive before that time, negative after it.
        long diff = future.getTime() - current.getTime();

        // Splits diff into units. For example, 5,430,500 ms gives seconds 30, minutes 30, hours 1
        // and days 0.
        long seconds = diff / 1000 % 60;
        long minutes = diff / (60 * 1000) % 60;
        long hours = diff / (60 * 60 * 1000) % 24;
        long days = diff / (24 * 60 * 60 * 1000);

        NumberFormat formatter2 = new DecimalFormat("00");

        // Adding the parts back gives diff cut to whole seconds, so the example above becomes
        // 5,430,000 ms. A negative diff stays negative, and a CountDownTimer with a duration of
        // zero or less calls onFinish at once without ticking.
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

                        // Hours are not wrapped at 24. Minutes and seconds drop the whole larger
                        // units, so 3,723,000 ms left shows as 01:02:03.
                        String timerText = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                        textView.setText(timerText);

                    }

                    // Nothing is reset when the countdown ends; the row keeps whatever text the
                    // last tick wrote.
                    public void onFinish() {
                    }
                };

        timer.start();
        // Keeping the timer in the view's tag is what lets the check at the top of the next call
        // on this view find and cancel it.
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

        if (holder instanceof GameHolder) {

            final GameItem item = items.get(position);

            final GameHolder gameHolder = ((GameHolder) holder);

            gameHolder.timeText.setText(formatTime12h(item.getTime()));

            gameHolder.resultText.setText(item.getResult());

            // Both strings are taken at bind time, so the countdown start and the status below
            // reflect the clock when the row was bound, not when it is seen later.
            String currentDateTime = currentDateTime();
            String futureDateTime = currentDate() + " " + item.getTime();

            // A new timer starts on every bind; startCountdown first stops the one a recycled
            // row was still running, so it shows no ticks from earlier items.
            startCountdown(currentDateTime, futureDateTime, gameHolder.countdownText);

            // Only the value "1", case ignored, marks a holiday, and a holiday takes priority over
            // the time check.
            if (item.getHoliday().equalsIgnoreCase("1")) {
                gameHolder.statusText.setText("Holiday");
                gameHolder.statusText
                        .setTextColor(context.getResources().getColor(R.color.closed));
            } else if (isAfterDateTime(currentTimestamp(), currentDate() + " " + item.getTime())) {
                // Reached when the item's time today is still ahead of now. A time that has
                // passed, or one that fails to parse, falls through to Closed.
                gameHolder.statusText.setText("Running");
                gameHolder.statusText
                        .setTextColor(context.getResources().getColor(R.color.running));
            } else {
                gameHolder.statusText.setText("Closed");
                gameHolder.statusText
                        .setTextColor(context.getResources().getColor(R.color.closed));
            }

            // The handler checks holiday and time again when tapped, so a row bound before its
            // time passed still refuses the tap once that time has gone.
            gameHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (item.getHoliday().equalsIgnoreCase("1")) {

                        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                        gameHolder.cardView.startAnimation(shake); // starts animation

                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // From API 26, vibration takes a VibrationEffect for the one-second pulse;
                        // older versions use the plain duration overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                        }else{
                            vibrator.vibrate(1000);
                        }

                        Toast.makeText(context, "Declared holiday", Toast.LENGTH_SHORT).show();

                    } else if (isAfterDateTime(currentTimestamp(), currentDate() + " " + item.getTime())) {

                        Intent intent = new Intent(context, GameType2.class);

                        intent.putExtra("gameId", item.getGameId());

                        intent.putExtra("gameTitle", item.getTitle());

                        intent.putExtra("gameMarket", item.getMarket());

                        // The item has a single time, so gameOpen and gameClose both carry that
                        // same value.
                        intent.putExtra("gameOpen", item.getTime());

                        intent.putExtra("gameClose", item.getTime());

                        context.startActivity(intent);
                        // This call has to come right after startActivity so the slide animations
                        // apply to this transition.
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                    } else {

                        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                        gameHolder.cardView.startAnimation(shake); // starts animation

                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                        }else{
                            vibrator.vibrate(1000);
                        }

                        Toast.makeText(context, "Declared closed", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if (holder instanceof GameProgressHolder) {
            ((GameProgressHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        // getItemViewType only ever returns 0 or 1, so one of these two branches always builds the
        // holder.
        if (viewType == 0) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.game_row, viewGroup, false);
            vh = new GameHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_row, viewGroup, false);
            vh = new GameProgressHolder(v);
        } else {
            vh = null;
        }
        return vh;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Call this after new items have been added, so that the next scroll to the end can request
     * another page.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * If no listener is set yet, the end-of-list trigger still sets loading, so resetLoading is
     * needed before a later scroll can reach a newly set listener.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Looks up the row's views once per inflated game_row. The layout must hold all six ids, or
     * the matching field stays null.
     */
    public class GameHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView timeText;
        TextView resultText;
        TextView countdownText;
        TextView statusText;
        CardView cardView;

        GameHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.icon);
            timeText = v.findViewById(R.id.time);
            resultText = v.findViewById(R.id.result);
            statusText = v.findViewById(R.id.status);
            countdownText = v.findViewById(R.id.countdown);
            cardView = v.findViewById(R.id.card);
        }

    }

    /**
     * Wraps progress_row. Its bar is made indeterminate on bind because there is no progress value
     * to show.
     */
    private class GameProgressHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public GameProgressHolder(View v) {
            super(v);

            progressBar = v.findViewById(R.id.progressBar);
        }
    }

}
