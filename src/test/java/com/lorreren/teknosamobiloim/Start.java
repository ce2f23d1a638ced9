/*
 * Walks the app screen by screen from the launcher intent: each started intent builds the next
 * activity, whose main looper is advanced in 100 ms virtual steps with short real sleeps until it
 * starts another screen or ten virtual seconds pass. Each screen's visible texts and any dialog
 * still showing are then printed. The walk ends at the first screen that starts nothing in that
 * time.
 */
package com.lorreren.teknosamobiloim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

/**
 * The start (mvn test -Dtest=Start): runs the app under Robolectric as a phone does, from the manifest's
 * launcher entry, with the stand-in site served; prints each screen and dialog shown, with its texts, and
 * stops at the first screen that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Host.serve();
        // Sends Log output, including the tracker's screen-view lines, to standard output next to
        // the printed screens.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Cleared so the wait stops only on an intent started by this activity.
            intent = null;
            // At most 100 rounds of 100 ms virtual time; the real sleep lets background request
            // threads answer before their posted callbacks run on the next idle.
            for (int ms = 0; ms < 10000 && intent == null; ms += 100) {
                Thread.sleep(20); // real time for the app's requests
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            show(screen + "-" + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            // Only the latest dialog is printed, and only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing())
                show(screen + "-dialog", dialog.getWindow().getDecorView());
        }
    }

    private static void show(String name, View root) {
        System.out.println("== " + name);
        print(root);
    }

    /**
     * Depth-first: the view itself is printed before its children; buttons and edit fields are
     * TextViews too, so their labels, or their hints in brackets when empty, are printed as well.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof WebView)
            System.out.println("  (web page " + ((WebView) view).getUrl() + ")");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            print(((ViewGroup) view).getChildAt(i));
    }
}
