package x5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvora.lexa4805.GameGaliDesawar;
import com.melvora.lexa4805.GameRBracket;

import java.util.List;

import com.naya.devamapp.R;

/**
 * Grid of bet types, a cell each with title and icon. Tapping a cell opens the bid screen for that
 * type: the Gali Desawar types (27, 28, 29) open GameGaliDesawar, all others GameRBracket.
 */
public class BetTypeAdapter extends RecyclerView.Adapter<BetTypeAdapter.BetTypeHolder> {

    private List<BetType> items;
    private Context context;
    private Activity activity;

    /**
     * The context must be an Activity (taps start screens with a transition). The list's layout
     * manager is set by the caller.
     */
    public BetTypeAdapter(Context context, RecyclerView recyclerView, List<BetType> items) {
        this.context = context;
        this.items = items;
        // Throws ClassCastException here if the context is not an Activity, rather than failing
        // later on the first tap.
        activity = (Activity) context;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of failing. A non-null list must not contain
        // null items, because binding calls their getters.
        return items == null ? 0 : items.size();
    }

    @Override
    public BetTypeHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bet_type_cell, viewGroup, false);
        return new BetTypeHolder(v);
    }

    @Override
    public void onBindViewHolder(BetTypeHolder holder, final int position) {

        final BetType item = items.get(position);

        holder.titleText.setText(item.getTypeTitle());
        holder.iconView.setImageResource(item.getIcon());

        // The listener is replaced on every bind, so a recycled cell opens the type it shows now,
        // not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String typeId = item.getTypeId();
                // Ids are compared as exact strings, so "027" or " 27" would open GameRBracket. A
                // null typeId throws NullPointerException here.
                Class<?> target = (typeId.equals("27") || typeId.equals("28") || typeId.equals("29"))
                        ? GameGaliDesawar.class : GameRBracket.class;

                Intent intent = new Intent(context, target);
                intent.putExtra("gameId", item.getGameId());
                intent.putExtra("gameTitle", item.getGameTitle());
                intent.putExtra("gameMarket", item.getGameMarket());
                intent.putExtra("gameOpen", item.getGameOpen());
                intent.putExtra("gameClose", item.getGameClose());
                intent.putExtra("typeId", typeId);
                intent.putExtra("typeTitle", item.getTypeTitle());
                // The bid screens read the icon back as a String and parse it.
                intent.putExtra("typeIcon", String.valueOf(item.getIcon()));
                context.startActivity(intent);
                // Must come right after startActivity to apply the slide animations to this
                // transition.
                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
    }

    public class BetTypeHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView iconView;

        BetTypeHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.typeTitle);
            iconView = v.findViewById(R.id.typeIcon);
        }
    }
}
