/*
 * Serves a chosen data folder, optionally seeds a signed-in user, then walks the app from Launcher
 * by opening each activity it starts. Backend.nextStarted supplies each next intent, and its
 * timeout ends the walk. show prints each screen, and save draws the last one to a file.
 * Activities are built and opened one after another on one thread, so the latest dialog read by
 * show is the one the current screen raised, if any.
 */
package com.naya.devamapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmerel.futurescope.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: serves the data folder given as -Ddata=... (and with
 * -Duser=<id> starts as that signed-in user), launches
 * the splash under Robolectric, follows the screens the app opens by itself, prints each screen's
 * class and visible texts, and saves the last screen as target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        // Without -Ddata, the folder named example in the working directory is served.
        String data = System.getProperty("data", "example");
        // setData replaces the empty temp folder that start() has just installed, so replies come
        // from the chosen folder.
        Backend.start().setData(new File(data).getAbsoluteFile());
        System.out.println("== stand-in server on " + System.getProperty("backend.ip", "127.0.0.1") + ":80/443, data " + new File(data).getAbsolutePath());
        if (System.getProperty("user") != null) {
            // Setting uId before Launcher is built makes the app start as that user.
            Backend.prefs("teraSession").edit().putString("uId", System.getProperty("user")).commit();
        }
        Activity screen = Robolectric.buildActivity(Launcher.class).setup().get();
        show(screen);
        // At most ten intents are followed, which bounds the walk if screens keep starting one
        // another.
        for (int i = 0; i < 10; i++) {
            Intent next;
            try {
                next = Backend.nextStarted(10000);
            } catch (AssertionError noMore) {
                break;
            }
            // An intent without a component names no class to build. It is printed and skipped,
            // yet it still uses up one of the ten turns.
            if (next.getComponent() == null) {
                System.out.println("== the app asks another app for: " + next);
                continue;
            }
            screen = Backend.open(next).get();
            show(screen);
        }
        // A last second of idling lets late replies update the final screen before it is printed
        // again and saved.
        Backend.idleFor(1000);
        show(screen);
        save(screen, new File("target/last-screen.png"));
    }

    private static void show(Activity screen) {
        System.out.println("== screen " + screen.getClass().getName());
        texts(screen.getWindow().getDecorView(), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            texts(dialog.getWindow().getDecorView(), "     ");
        }
    }

    private static void texts(View v, String indent) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden texts
        // are never printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), indent);
            }
        }
    }

    private static void save(Activity screen, File png) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080 by 1920 pixels, the size of the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Drawing produces real pixels because the class runs in Robolectric's native graphics
        // mode.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first, since a new ARGB_8888 bitmap starts transparent.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== last screen saved to " + png.getAbsolutePath());
    }
}
