package com.naya.devamapp;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Reading what a screen shows: a list once it holds its rows, and the text of a view. */
public final class Shown {
    private Shown() {
    }

    /** Waits until the list's adapter holds rows items, then lays the rows out. */
    public static RecyclerView list(Activity a, int listId, int rows) {
        RecyclerView rv = a.findViewById(listId);
        // Waits for this exact count; a list with more rows also waits until the 8 s timeout.
        Backend.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows, 8000);
        rv.measure(0, 0);
        // RecyclerView creates its row views only on layout; the tall 4000 px height leaves room
        // for the rows so getChildAt finds them.
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        // Searches under the content view only.
        return text(a.findViewById(android.R.id.content), id);
    }
}
