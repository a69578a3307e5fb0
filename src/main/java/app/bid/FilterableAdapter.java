/*
 * Backs a suggestion list with an ArrayAdapter whose contents a prefix filter replaces. The
 * constructor keeps a full copy of the suggestions, and performFiltering searches that copy on
 * each query. publishResults then clears and refills the live list passed to ArrayAdapter, which
 * getItem, getCount and getView read. getView shows each suggestion's text in one TextView of the
 * given layout.
 */
package app.bid;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.naya.devamapp.R;

public class FilterableAdapter extends ArrayAdapter<Suggestion> {

    private int layoutResId ;
    private Context context ;

    private List<Suggestion> items;

    /**
     * Copy taken once at construction; clear() later empties the live list, so searching this copy
     * keeps every suggestion findable.
     */
    private List<Suggestion> allItems;
    private List<Suggestion> matches;

    public FilterableAdapter(
            Context context,
            int layoutResId,
            ArrayList<Suggestion> items)
    {
        // ArrayAdapter keeps this same list, so its clear() and add() change items too, and
        // getItem and getCount see the filtered rows.
        super(context, layoutResId, items);

        this.items          = items;
        this.context        = context;
        this.layoutResId    = layoutResId;

        this.allItems       = new ArrayList<>(items);
        this.matches        = new ArrayList<>();
    }

    @Override
    public Suggestion getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {

        return filter;

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        try {

            if (view == null) {

                // The cast needs the adapter to be built with an Activity context; a failure here
                // is caught below and the view is returned as it stands.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater()  ;
                view                    = inflater.inflate(layoutResId, viewGroup, false);

            }

            Suggestion suggestion   = getItem(position)     ;
            TextView   textView     = view.findViewById(R.id.suggestionText)   ;

            textView.setText(suggestion.getText()) ;

        } catch (Exception e) {

            e.printStackTrace()   ;
        }

        return view ;
    }

    private Filter filter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Gives the suggestion's text instead of the default toString() when a chosen result
            // is turned into a string.
            return ((Suggestion) resultValue).getText()  ;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            if (constraint != null) {

                // Each run fills a new matches list; performFiltering runs on a worker thread, so
                // a later run cannot change the list whose results are being published.
                matches = new ArrayList<>() ;

                for (Suggestion suggestion : allItems) {

                    String suggestionText = suggestion
                            .getText()
                            .toLowerCase()  ;

                    // Case-insensitive prefix match: for "ap", "Apple" and "Apricot" match and
                    // "Banana" does not; an empty constraint matches every suggestion.
                    if (suggestionText.startsWith(constraint.toString().toLowerCase())) {

                        matches.add(suggestion);

                    }
                }

                FilterResults results = new FilterResults()     ;

                results.values = matches;
                results.count  = matches.size();

                return results;

            } else {

                // A null constraint yields empty results with count 0 and no values, which
                // publishResults handles by clearing the list.
                return new FilterResults() ;

            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            @SuppressWarnings("unchecked")

            ArrayList<Suggestion> suggestions = (ArrayList<Suggestion>) results.values;

            if (results.count > 0) {

                // The results are a list of their own, so clearing the live list keeps them.
                clear();

                for (Suggestion item : suggestions) {

                    add(item);

                }

            } else {

                clear() ;

            }

            notifyDataSetChanged();
        }
    };
}
