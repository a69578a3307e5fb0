package com.melvora.lexa4804;

import static com.naya.devamapp.Backend.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.widget.*;

import com.naya.devamapp.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.chart.SessionHelper;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    @Before
    public void setUp() {
        Backend.start();
        SessionHelper.setAppContext(RuntimeEnvironment.getApplication());
    }

    /**
     * The how-to-play screen takes its title and its content kind from intent extras, so it gets
     * an explicit intent; the two list screens start with their default intents.
     */
    private static Activity[] openAll() {
        Intent howToPlay = new Intent(RuntimeEnvironment.getApplication(), SData.class).putExtra("title", "How To Play").putExtra("type", "hplay");
        return new Activity[]{Robolectric.buildActivity(Notification.class).setup().get(),
                Robolectric.buildActivity(NoticeBorad.class).setup().get(), Robolectric.buildActivity(SData.class, howToPlay).setup().get()};
    }

    @Test
    public void notificationsNoticesAndHowToPlayShowTheirReplies() {
        reply("backend.example", "/api/notification.php", "[{\"title\":\"Result\",\"description\":\"Kalyan is out\"}]");
        reply("backend.example", "/api/notice_board.php", "[{\"title\":\"Holiday\",\"description\":\"Sunday\"},{\"title\":\"B\",\"description\":\"C\"}]");
        reply("backend.example", "/api/static_data.php", "hplay", "[{\"content\":\"Pick a digit.\"}]");
        Activity[] s = openAll();
        // Each expected string is the adapter items joined in brackets with ", ". An item's text
        // is its title, a newline, then its description, so two notice rows give
        // "[Holiday\nSunday, B\nC]".
        String[] shown = {"[Result\nKalyan is out]", "[Holiday\nSunday, B\nC]"};
        for (int i = 0; i < 2; i++) {
            ListView list = s[i].findViewById(R.id.listView);
            // The adapter is only set once the reply has been handled, so the test waits up to
            // 8000 ms before it counts rows.
            idleUntil(() -> list.getAdapter() != null, 8000);
            String rows = "[";
            for (int k = 0; k < list.getAdapter().getCount(); k++)
                rows += (k > 0 ? ", " : "") + list.getAdapter().getItem(k);
            assertEquals(shown[i], rows + "]");
        }
        TextView content = s[2].findViewById(R.id.contentText);
        idleUntil(() -> content.getText().length() > 0, 8000);
        assertEquals("Pick a digit.", content.getText().toString());
        assertEquals("How To Play", ((SData) s[2]).getSupportActionBar().getTitle());
        // Back on the how-to-play screen is expected to start the dashboard, not just finish the
        // screen.
        s[2].onBackPressed();
        assertEquals(Dashboard.class.getName(), nextStarted(1000).getComponent().getClassName());
    }
}
