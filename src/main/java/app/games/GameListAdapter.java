package app.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import androidx.recyclerview.widget.RecyclerView;

import com.melvora.lexa4803.GameType1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.naya.devamapp.R;

/**
 * Lists the markets with their open and close times, result and status. Tapping the icon opens
 * the market's bet types while the market runs (not a holiday and today's close time still
 * ahead); otherwise the row shakes and says why. A null entry is shown as a loading row.
 */
public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null entries show as loading rows. A null list gives zero rows.
     */
    private List<GameItem> items;

    private Context context;
    private Activity activity;

    public GameListAdapter(Context context, RecyclerView recyclerView, List<GameItem> items) {
        this.context = context;
        this.items = items;
        // Taps start screens with a transition, so the context must be an Activity.
        activity = (Activity) context;
    }

    /**
     * Uses the device's default time zone, the same one currentTimestamp uses.
     */
    private String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Uses the pattern isAfterDateTime parses, so "now" and today's close time compare on one
     * clock.
     */
    private String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * True only if targetTimeStr is strictly after targetDateTimeStr. A time that fails to parse
     * (an empty close time, for example) gives false, which shows the market as Closed.
     */
    public static boolean isAfterDateTime(String targetDateTimeStr, String targetTimeStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Equal times give false, so the market stops running at the exact close second. With
            // close 14:30:00, 14:29:59 gives true and 14:30:00 gives false.
            return sdf.parse(targetTimeStr).after(sdf.parse(targetDateTimeStr));
        } catch (Exception e) {
        }
        // Any parse failure, a null argument included, ends here.
        return false;
    }

    /**
     * Turns "14:30:00" into "02:30 PM". Returns "" on parse failure.
     */
    public String formatTime12h(String time24hr) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
        String strTime;
        try {
            // hh runs 01–12, so "00:15:00" becomes "12:15 AM". The AM/PM marker follows the
            // default locale.
            strTime = sdf12.format(sdf.parse(time24hr));
        } catch (ParseException e) {
            strTime = "";
        }
        return strTime;
    }

    private boolean isRunning(GameItem item) {
        // A close time without seconds, such as "14:30", fails to parse and shows the market as
        // Closed.
        return isAfterDateTime(currentTimestamp(), currentDate() + " " + item.getCloseTime());
    }

    /** Shakes the row, vibrates for a second and shows the message. */
    private void refuse(GameHolder gameHolder, String message) {
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        gameHolder.cardView.startAnimation(shake);

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26 (O). Older devices take the plain millisecond
        // call. Both need the VIBRATE permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(1000);
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a null entry and 0 a game row. onCreateViewHolder maps these two values to
        // layouts.
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof GameHolder) {

            final GameItem item = items.get(position);

            final GameHolder gameHolder = ((GameHolder) holder);

            gameHolder.titleText.setText(item.getTitle());
            // When a time fails to parse, only the label shows.
            gameHolder.openText.setText("Open : " + formatTime12h(item.getOpenTime()));
            gameHolder.closeText.setText("Close : " + formatTime12h(item.getCloseTime()));
            gameHolder.resultText.setText(item.getResult());

            // Holiday "1" (case-insensitive) comes first; otherwise the market runs until today's
            // close time.
            if (item.getHoliday().equalsIgnoreCase("1")) {
                gameHolder.statusText.setText("Holiday");
                gameHolder.statusText.setTextColor(context.getResources().getColor(R.color.closed));
            } else if (isRunning(item)) {
                gameHolder.statusText.setText("Running");
                gameHolder.statusText.setTextColor(context.getResources().getColor(R.color.running));
            } else {
                gameHolder.statusText.setText("Closed");
                gameHolder.statusText.setTextColor(context.getResources().getColor(R.color.closed));
            }

            // Each bind sets a new listener, replacing the one from the row's earlier item, so a
            // recycled row opens the item it now shows.
            gameHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The checks run again against the clock at the time of the tap.
                    if (item.getHoliday().equalsIgnoreCase("1")) {
                        refuse(gameHolder, "Declared holiday");
                    } else if (isRunning(item)) {
                        Intent intent = new Intent(context, GameType1.class);
                        intent.putExtra("gameId", item.getGameId());
                        intent.putExtra("gameTitle", item.getTitle());
                        // A market row has no starline market key, so the extra goes empty.
                        intent.putExtra("gameMarket", "");
                        intent.putExtra("gameOpen", item.getOpenTime());
                        intent.putExtra("gameClose", item.getCloseTime());
                        context.startActivity(intent);
                        // Must come right after startActivity to apply to that start.
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    } else {
                        refuse(gameHolder, "Declared closed");
                    }
                }
            });

        } else if (holder instanceof GameProgressHolder) {
            ((GameProgressHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than 0 gets a loading row.
        if (viewType == 0) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.market_row, viewGroup, false);
            return new GameHolder(v);
        }
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_row, viewGroup, false);
        return new GameProgressHolder(v);
    }

    public class GameHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleText;
        TextView openText;
        TextView closeText;
        TextView resultText;
        TextView statusText;
        CardView cardView;

        GameHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.icon);
            titleText = v.findViewById(R.id.title);
            openText = v.findViewById(R.id.open);
            closeText = v.findViewById(R.id.close);
            resultText = v.findViewById(R.id.result);
            statusText = v.findViewById(R.id.status);
            cardView = v.findViewById(R.id.card);
        }
    }

    private class GameProgressHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public GameProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

}
