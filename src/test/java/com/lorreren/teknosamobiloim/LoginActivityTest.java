/*
 * Robolectric tests of the login screen: prefilling from preferences, fetching the config from the
 * locally served site, refusing sign-in without input, network or config, injecting the
 * credentials into the login page by JavaScript, and judging success or failure from the pages the
 * WebView then reports. Page loads are simulated by calling the WebView client's callbacks
 * directly, and dialogs are read back through Host.dialog.
 */
package com.lorreren.teknosamobiloim;

import static com.lorreren.teknosamobiloim.Host.LOGIN_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorreren.teknosamobiloim.activities.DashboardActivity;
import com.lorreren.teknosamobiloim.activities.LoginActivity;
import com.lorreren.teknosamobiloim.objects.TeknosaMobilOIMData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ShadowWebView browser(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    /**
     * Feeds one page load to the screen's WebViewClient, start then finish, as a real navigation
     * would; the view and favicon arguments are null, so only the url reaches the client.
     */
    private static void page(Activity activity, String url) {
        browser(activity).getWebViewClient().onPageStarted(null, url, null);
        browser(activity).getWebViewClient().onPageFinished(null, url);
    }

    /**
     * Types both fields, presses the login button and returns the same activity so calls can
     * chain.
     */
    private static LoginActivity submit(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.inputUsername)).setText(phone);
        ((TextView) login.findViewById(R.id.inputPassword)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Stores a previous login with remember-phone on and the other two settings as given.
     */
    private void rememberLogin(boolean password, boolean autoLogin) {
        TeknosaMobilOIMData.setLastLogonUser(app, "5321234567");
        TeknosaMobilOIMData.setPassword(app, "gizli");
        TeknosaMobilOIMData.setRememberPhoneNumber(app, true);
        TeknosaMobilOIMData.setRememberPassword(app, password);
        TeknosaMobilOIMData.setAutoLogin(app, autoLogin);
    }

    @Test
    public void fieldsArePrefilledAsTheRememberSettingsSayAndInfoIconsExplain() {
        // Remember-password off with auto-login on: the phone is prefilled, the password is not,
        // and the screen turns auto-login off, matching the settings rule that auto-login needs
        // remember-password.
        rememberLogin(false, true);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("5321234567", text(login, R.id.inputUsername));
        assertEquals("", text(login, R.id.inputPassword));
        assertFalse("fixPreferences", TeknosaMobilOIMData.getAutoLogin(app));
        login.findViewById(R.id.btnPhoneInfo).performClick();
        assertEquals(app.getString(R.string.popup_phone), Host.dialog());
        login.findViewById(R.id.btnPassInfo).performClick();
        assertEquals(app.getString(R.string.popup_password), Host.dialog());

        // With remember-password on, a new screen prefills the stored password.
        rememberLogin(true, false);
        assertEquals("gizli", text(Robolectric.setupActivity(LoginActivity.class), R.id.inputPassword));
    }

    @Test
    public void configIsFetchedStoredAndItsLoginPageLoaded() throws Exception {
        // Cleared first so the asserts prove the values come from this fetch and not from earlier
        // state in the process.
        TeknosaMobilOIMData.loginURL = TeknosaMobilOIMData.tagLogin = TeknosaMobilOIMData.tagPassword = null;
        LoginActivity login = Host.startLogin(new Intent());
        assertEquals(LOGIN_URL, TeknosaMobilOIMData.loginURL);
        assertEquals("phone pass", TeknosaMobilOIMData.tagLogin + " " + TeknosaMobilOIMData.tagPassword);
        assertEquals(5, TeknosaMobilOIMData.buttonLinks.size());
        assertEquals(LOGIN_URL, browser(login).getLastLoadedUrl());
    }

    @Test
    public void signInRefusesEmptyFieldsNoNetworkAndNoConfig() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network LorrerenNetworkUtils reports offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // An empty password gets the missing-input dialog even while offline, so the field check
        // takes precedence.
        LoginActivity login = submit(Robolectric.setupActivity(LoginActivity.class), "5321234567", "");
        assertEquals(app.getString(R.string.error_no_user_pass), Host.dialog());
        // Both fields filled but offline gives the server-error dialog.
        submit(login, "5321234567", "gizli");
        assertEquals(app.getString(R.string.error_server_error), Host.dialog());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Reset so the next assertion reads only the dialog from this click.
        ShadowDialog.reset();
        // The network is back, but no config answer has been handled on the main looper for this
        // screen, so sign-in still fails with the server error.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("config not loaded", app.getString(R.string.error_server_error), Host.dialog());
    }

    @Test
    public void signInFillsAndSubmitsTheLoginPageForm() throws Exception {
        // The password holds a double quote to show it is escaped as \" inside the injected
        // JavaScript string literal.
        LoginActivity login = submit(Host.startLogin(new Intent()), "5321234567", "gi\"zli");
        assertEquals(app.getString(R.string.please_wait), Host.dialog());
        // The values go into the elements whose ids came from the config (phone, pass), and the
        // form named ssoForm is submitted, all through one javascript: URL.
        assertEquals("javascript: var username = document.getElementById('phone');username.value = \"5321234567\";"
                + "var password = document.getElementById('pass');password.value = \"gi\\\"zli\";"
                + "document.ssoForm.submit()", browser(login).getLastLoadedUrl());
    }

    @Test
    public void aPageOffTheLoginPageSignsInAndTheLoginPageAfterFiveSecondsFails() throws Exception {
        LoginActivity login = submit(Host.startLogin(new Intent()), "5321234567", "yanlis");
        // The login page loading again after a submit means the credentials were refused, but
        // failure is only declared five seconds later.
        page(login, LOGIN_URL);
        page(login, LOGIN_URL);
        // At 4900 ms the wait dialog is still showing; at 5000 ms it has become the login-failed
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(4900, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.please_wait), Host.dialog());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.error_login_failed), Host.dialog());
        // Only the wait and failure dialogs were shown although the login page finished twice, so
        // a second finish starts no second check.
        assertEquals("one check a sign-in", 2, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Any page off the login page counts as signed in; the password is kept only with
        // remember-password on, so null after the false pass and "gizli" after the true pass.
        for (boolean remember : new boolean[] {false, true}) {
            TeknosaMobilOIMData.setRememberPhoneNumber(app, remember);
            TeknosaMobilOIMData.setRememberPassword(app, remember);
            login = submit(Host.startLogin(new Intent()), "5321234567", "gizli");
            page(login, "http://localhost:8765/Home.html?phone=5321234567");
            assertEquals(remember ? "gizli" : null, TeknosaMobilOIMData.getPassword(app));
        }
        assertEquals("5321234567", TeknosaMobilOIMData.getLastLogonUser(app));
        // A successful sign-in opens the dashboard and finishes the login screen.
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void autoLoginSignsInWhenTheLoginPageFinishesUnlessOpenedFromAnotherScreen() throws Exception {
        rememberLogin(true, true);
        // With auto-login on, a screen opened with openedFromAnotherController submits nothing
        // when its page finishes, so the WebView still shows the login page.
        LoginActivity login = Host.startLogin(new Intent().putExtra("openedFromAnotherController", true));
        page(login, LOGIN_URL);
        assertEquals(LOGIN_URL, browser(login).getLastLoadedUrl());

        // Opened plainly, the finished login page triggers the automatic sign-in dialog and
        // injects the stored password.
        login = Host.startLogin(new Intent());
        page(login, LOGIN_URL);
        assertEquals(app.getString(R.string.loggin_automatically), Host.dialog());
        assertTrue(browser(login).getLastLoadedUrl().contains("password.value = \"gizli\""));
    }
}
