/*
 * Robolectric tests of the dashboard's menu buttons, the settings switches, logout confirmation
 * and screen-view tracking. The menu test first runs a full login against the locally served site
 * so the config's button links are in TeknosaMobilOIMData; the other tests rely only on
 * preferences, dialogs and the tracker's log lines.
 */
package com.lorreren.teknosamobiloim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorreren.teknosamobiloim.activities.DashboardActivity;
import com.lorreren.teknosamobiloim.activities.DetailActivity;
import com.lorreren.teknosamobiloim.activities.LoginActivity;
import com.lorreren.teknosamobiloim.activities.SettingsActivity;
import com.lorreren.teknosamobiloim.objects.TeknosaMobilOIMData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void menuButtonsOpenDetailWithTheUrlOfTheConfigButtonOfTheirIdAndDetailShowsIt() throws Exception {
        // Run first so buttonLinks holds the served config before the dashboard is built.
        Host.startLogin(new Intent());
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        // buttons and pages pair by index: the i-th button must open Home.html with the i-th page
        // value, e.g. the first opens Home.html?page=kullanim.
        int[] buttons = {R.id.btnGuncelKullanim, R.id.btnFaturaBilgileri, R.id.btnFaturaOdeme, R.id.btnSmsPaketleri, R.id.btnDigerIslemler};
        String[] pages = {"kullanim", "fatura", "odeme", "paketler", "diger"};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
            String url = "http://localhost:8765/Home.html?page=" + pages[i];
            assertEquals(url, intent.getStringExtra("url"));
            // Building the detail screen from that same intent checks that the WebView loads
            // exactly the url extra.
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
            assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    /**
     * Asserts each switch shows its stored preference and encodes the three stored values as
     * digits in the order phone, password, auto-login; e.g. only remember-phone on gives "100".
     */
    private String settings(SwitchCompat[] switches) {
        boolean[] stored = {TeknosaMobilOIMData.getRememberPhoneNumber(app), TeknosaMobilOIMData.getRememberPassword(app),
                TeknosaMobilOIMData.getAutoLogin(app)};
        String state = "";
        for (int i = 0; i < stored.length; i++) {
            assertEquals("shown as stored", stored[i], switches[i].isChecked());
            state += stored[i] ? "1" : "0";
        }
        return state;
    }

    @Test
    public void settingsShowAndStoreTheSwitchesWithTheirRules() {
        TeknosaMobilOIMData.setRememberPhoneNumber(app, true);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        SwitchCompat[] switches = {settings.findViewById(R.id.switchRememberPhone),
                settings.findViewById(R.id.switchRememberPassword), settings.findViewById(R.id.switchAutoLogin)};
        // Only remember-phone was stored, so the screen opens as 100.
        assertEquals("100", settings(switches));
        // Turning auto-login on also turns remember-password on: 100 becomes 111.
        switches[2].setChecked(true);
        assertEquals("111", settings(switches));
        // Turning remember-password off also clears auto-login: 111 becomes 100.
        switches[1].setChecked(false);
        assertEquals("100", settings(switches));
        switches[2].setChecked(true);
        // Auto-login is first raised to 111 again; then turning remember-phone off clears both
        // other switches, giving 000.
        switches[0].setChecked(false);
        assertEquals("000", settings(switches));
        // Turning remember-password on also turns remember-phone on but leaves auto-login off: 000
        // becomes 110.
        switches[1].setChecked(true);
        assertEquals("110", settings(switches));

        settings.findViewById(R.id.homeButtonContainer).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logoutAsksThenOpensLoginWithoutAutoLogin() {
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        dashboard.findViewById(R.id.btnLogout).performClick();
        // The confirmation dialog comes first; the negative button must neither start a screen nor
        // finish the dashboard.
        assertEquals(app.getString(R.string.popup_logout), Host.dialog());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertFalse(dashboard.isFinishing());

        dashboard.findViewById(R.id.btnLogout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent login = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("openedFromAnotherController", false));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void screenViewsReachTheTrackerWithTheirNames() {
        // Opening the dashboard and then pressing its settings button should log two screen views,
        // in that order.
        Robolectric.setupActivity(DashboardActivity.class).findViewById(R.id.btnAyarlar).performClick();
        String hits = "";
        // Tracker.send logs under this tag one line per hit in the form "<tracking id> screenview:
        // <screen name>", which ShadowLog collects.
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GoogleAnalytics"))
            hits += hit.msg + "\n";
        assertEquals("UA-00000000-0 screenview: Ana Menü\nUA-00000000-0 screenview: Ayarlar\n", hits);
    }
}
