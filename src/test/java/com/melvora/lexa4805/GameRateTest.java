/*
 * Tests GameRate. Organisation flags decide which game-kind radios show, and choosing a kind lists
 * that kind's rates from the organisation reply. Each row pairs a label with the minimum bid and
 * with that minimum times the kind's per-point rate.
 */
package com.melvora.lexa4805;

import static com.naya.devamapp.Backend.*;
import static com.naya.devamapp.Shown.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.naya.devamapp.Backend;
import com.naya.devamapp.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.chart.SessionHelper;

@RunWith(RobolectricTestRunner.class)
public class GameRateTest {
    /**
     * Per-point rates for every kind, left without a closing brace so the test can append
     * min_bid_point and close the object.
     */
    private static final String RATES = "{\"point_per_price\":\"1\",\"sd_per_point\":\"9.5\",\"jd_per_point\":\"95\",\"sp_per_point\":\"140\","
            + "\"dp_per_point\":\"280\",\"tp_per_point\":\"700\",\"hs_per_point\":\"1000\",\"fs_per_point\":\"10000\",\"rb_per_point\":\"95\","
            + "\"gd_ld_per_point\":\"9\","
            + "\"gd_rd_per_point\":\"9\",\"gd_jd_per_point\":\"90\",\"roulette_per_point\":\"35\"";

    @Before
    public void setUp() {
        Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads count rows of the rate list and joins each row's label and count text with a space.
     */
    private static String[] rows(GameRate screen, int count) {
        androidx.recyclerview.widget.RecyclerView rv = com.naya.devamapp.Shown.list(screen, R.id.recyclerView, count);
        String[] out = new String[count];
        for (int i = 0; i < count; i++) {
            View row = rv.getChildAt(i);
            out[i] = text(row, R.id.labelText) + " " + text(row, R.id.countText);
        }
        return out;
    }

    @Test
    public void enabledKindsShowTheirRates() {
        // strgame 0 hides the starline radio; the other three kinds are enabled.
        prefs("orgDetails").edit().putString("mtkgame", "1").putString("strgame", "0").putString("gdgame", "1").putString("rougame", "1").commit();
        reply("app-server.example", "/api/organisation.php", "[" + RATES + ",\"min_bid_point\":\"10\"}]");
        GameRate screen = Robolectric.buildActivity(GameRate.class).setup().get();
        assertEquals("Game Rate", screen.getSupportActionBar().getTitle());
        assertEquals(View.GONE, screen.findViewById(R.id.starlineRadio).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.galidesawarRadio).getVisibility());
        // tapped twice at once, so the first request is still pending when the second is sent
        screen.findViewById(R.id.standardRadio).performClick();
        screen.findViewById(R.id.standardRadio).performClick();
        String[] standard = rows(screen, 8);
        // Idles so the second request finishes, then checks that the list was replaced rather than
        // appended to, giving eight rows and not sixteen.
        idleFor(1000);
        assertEquals(8, ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The minimum 10 times sd_per_point 9.5 gives 95; Red Bracket uses rb_per_point 95, giving
        // 950.
        assertEquals("Single Digits 10 - 95", standard[0]);
        assertEquals("Red Bracket 10 - 950", standard[7]);
        screen.findViewById(R.id.galidesawarRadio).performClick();
        // The third gali row uses gd_jd_per_point 90, so 10 × 90 = 900; the single roulette row
        // uses 35, giving 350.
        assertEquals("Jodi Digit 10 - 900", rows(screen, 3)[2]);
        screen.findViewById(R.id.rouletteRadio).performClick();
        assertEquals("Digit 10 - 350", rows(screen, 1)[0]);
    }
}
