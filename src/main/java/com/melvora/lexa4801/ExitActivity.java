package com.melvora.lexa4801;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Closes the whole app: started on a cleared task, it removes that task and leaves nothing behind.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes and removes the task the cleared start made, so no entry stays in recents.
        finishAndRemoveTask();
    }

    public static void exitApplication(Activity activity) {
        Intent intent = new Intent(activity, ExitActivity.class);
        // CLEAR_TASK with NEW_TASK finishes every activity in the target task before this one
        // starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
        // Also finishes the caller's activities below it that share its affinity.
        activity.finishAffinity();
    }
}
