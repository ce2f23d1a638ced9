/*
 * Signs the user in by filling and submitting a web login form inside a WebView rather than
 * calling an API. On start it prefills stored credentials and aligns the remember and auto-login
 * preferences. It then fetches a JSON config that supplies the login URL, the form field ids and
 * the dashboard button links, keeps them in static fields of TeknosaMobilOIMData, and loads the
 * login page. The WebViewClient infers success from page URLs: a finished page whose URL mentions
 * neither Login nor Logout counts as signed in, so the user is saved and the dashboard opens.
 */
package com.lorreren.teknosamobiloim.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorreren.teknosamobiloim.R;
import com.lorreren.teknosamobiloim.objects.TeknosaMobilOIMData;
import com.lorreren.utils.android.LorrerenNetworkUtils;
import com.lorreren.utils.android.LorrerenRequestListener;
import com.lorreren.utils.android.LorrerenRequestUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    private MaterialDialog progressdialog;
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * True from the moment a login is submitted until the WebViewClient decides success or
     * failure. Page loads seen while it is false are not treated as login results.
     */
    private boolean waitingResponse = false;

    private EditText inputUsername;
    private EditText inputPassword;
    private ImageView btnPhoneInfo;
    private ImageView btnPassInfo;

    /**
     * Set only after the whole config has been parsed; checkCredentials refuses to log in until
     * then.
     */
    private boolean configLoaded = false;
    /**
     * True when DashboardActivity sent the user here by logging out. It stops the auto-login in
     * onPageFinished.
     */
    private boolean openedFromAnotherController = false;

    /**
     * The config address comes from the system property when it is set, otherwise from the
     * built-in default.
     */
    private static final String BASE_URL = System.getProperty("teknosamobiloim.baseUrl", "https://config.example/mobile/config.json");

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        inputUsername = (EditText) findViewById(R.id.inputUsername);
        inputPassword = (EditText) findViewById(R.id.inputPassword);
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript must be enabled for login() to fill and submit the form through a javascript:
        // URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);

        btnPhoneInfo = (ImageView) findViewById(R.id.btnPhoneInfo);
        btnPhoneInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(getString(R.string.popup_phone));
            }
        });

        btnPassInfo = (ImageView) findViewById(R.id.btnPassInfo);
        btnPassInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(getString(R.string.popup_password));
            }
        });

        openedFromAnotherController = getIntent().getBooleanExtra("openedFromAnotherController", false);

        Button btnlogin = (Button) findViewById(R.id.btn_login);
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCredentials();
            }
        });

        // The username is prefilled when the phone option is on. The password also needs the
        // password option on and a stored value.
        if (TeknosaMobilOIMData.getRememberPhoneNumber(LoginActivity.this)) {
            if (TeknosaMobilOIMData.getLastLogonUser(LoginActivity.this) != null)
                inputUsername.setText(TeknosaMobilOIMData.getLastLogonUser(LoginActivity.this));

            if (TeknosaMobilOIMData.getRememberPassword(LoginActivity.this))
                if (TeknosaMobilOIMData.getPassword(LoginActivity.this) != null)
                    inputPassword.setText(TeknosaMobilOIMData.getPassword(LoginActivity.this));
        }

        // Normalizes the stored flags before the auto-login check in onPageFinished can read them.
        fixPreferences();
        loadConfigJSON();

        Tracker t = ((TeknosaMobilOIMApplication) getApplication()).getTracker(TeknosaMobilOIMApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.GA_Login_Screen));
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * When offline, the method returns at once and configLoaded stays false, so every later login
     * attempt shows the server error until the activity is created again. Request errors are
     * ignored with the same result. A parse exception after loginURL is assigned can leave some
     * static fields updated while configLoaded stays false.
     */
    private void loadConfigJSON() {
        if (!LorrerenNetworkUtils.isConnectedToNetwork(getApplicationContext()))
            return;

        LorrerenRequestUtils.getInstance(getApplicationContext()).getRequestJSON(BASE_URL, null, new LorrerenRequestListener() {
            @Override
            public void onResponse(Object o) {
                try {
                    JSONObject object = (JSONObject) o;

                    TeknosaMobilOIMData.loginURL = object.getString("loginURL");
                    TeknosaMobilOIMData.tagLogin = object.getString("tagLogin");
                    TeknosaMobilOIMData.tagPassword = object.getString("tagPassword");

                    JSONArray arr = object.getJSONArray("buttons");
                    // Replaces the list rather than appending to it, so a reload never duplicates
                    // buttons; DashboardActivity reads this list by each entry's id field.
                    TeknosaMobilOIMData.buttonLinks = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        TeknosaMobilOIMData.buttonLinks.add(arr.getJSONObject(i));
                    }
                    configLoaded = true;

                    // The page is loaded only after the field ids are stored, so login() always
                    // has ids to fill in.
                    loadLoginWebPage(TeknosaMobilOIMData.loginURL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
            }
        });
    }

    private void loadLoginWebPage(String url) {
        webView.loadUrl(url);
    }

    /**
     * Every failure path ends in a dialog: an empty field, no network, the config not loaded, or
     * the WebView not on a page whose original URL contains Login (for example a page still
     * loading). Only when all checks pass does it show the spinner, set waitingResponse and
     * submit.
     */
    private void checkCredentials() {
        String username = inputUsername.getText().toString();
        String password = inputPassword.getText().toString();

        if (username.length() >= 1 && password.length() >= 1) {
            if (!LorrerenNetworkUtils.isConnectedToNetwork(getApplicationContext()))
                showAlertDialog(getString(R.string.error_server_error));
            else if (configLoaded) {
                if (webView.getOriginalUrl() != null && webView.getOriginalUrl().contains("Login")) {
                    showProgressDialog(getString(R.string.please_wait));
                    waitingResponse = true;
                    login(inputUsername.getText().toString(), inputPassword.getText().toString());
                } else
                    showAlertDialog(getString(R.string.error_server_error));
            } else
                showAlertDialog(getString(R.string.error_server_error));
        } else
            showAlertDialog(getString(R.string.error_no_user_pass));
    }


    /**
     * Posted to the UI thread so it can be called from request and timer callbacks; OK only closes
     * the dialog.
     */
    private void showAlertDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(LoginActivity.this)
                        .title(null).content(msg)
                        .positiveText(R.string.btn_ok)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onAny(MaterialDialog dialog) {
                                super.onAny(dialog);
                            }
                        }).show();
            }
        });
    }

    /**
     * Dismisses any spinner already shown, so progressdialog refers to at most one. Because this
     * already runs on the UI thread, hideProgressDialog's runOnUiThread dismisses immediately,
     * before the new dialog is assigned.
     */
    private void showProgressDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                progressdialog = new MaterialDialog.Builder(LoginActivity.this)
                        .title(null).content(msg)
                        .progress(true, 0).show();
            }
        });
    }

    /**
     * Checks for null on the calling thread but dismisses on the UI thread. A failing dismiss is
     * only logged.
     */
    private void hideProgressDialog() {
        if (progressdialog != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressdialog.dismiss();
                        progressdialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        else
            Log.d(TAG, "progress dialog is null");
    }

    /**
     * Enforces the chain in which auto-login requires remember password, and remember password
     * requires remember phone number. With the phone option off, both other options are cleared.
     * With only the password option off, auto-login is cleared. SettingsActivity keeps the same
     * chain.
     */
    private void fixPreferences() {
        if (!TeknosaMobilOIMData.getRememberPhoneNumber(getApplicationContext())) {
            TeknosaMobilOIMData.setRememberPassword(getApplicationContext(), false);
            TeknosaMobilOIMData.setAutoLogin(getApplicationContext(), false);
        } else if (!TeknosaMobilOIMData.getRememberPassword(getApplicationContext()))
            TeknosaMobilOIMData.setAutoLogin(getApplicationContext(), false);
    }

    // Fills the login form of the loaded page and submits it
    private void login(String phone, String pass) {
        // The values go through JSONObject.quote, which yields a quoted, escaped JavaScript string
        // literal, so a quote in the phone or password stays inside the literal. The element ids
        // from the config are inserted inside single quotes as they are. The form is looked up by
        // the name ssoForm.
        String javascript = "javascript: ";

        javascript += "var username = document.getElementById('" + TeknosaMobilOIMData.tagLogin + "');";
        javascript += "username.value = " + JSONObject.quote(phone) + ";";
        javascript += "var password = document.getElementById('" + TeknosaMobilOIMData.tagPassword + "');";
        javascript += "password.value = " + JSONObject.quote(pass) + ";";
        javascript += "document.ssoForm.submit()";

        // Loading a javascript: URL runs the script in the page currently shown, so the login page
        // must already be loaded.
        webView.loadUrl(javascript);
    }

    private WebViewClient webViewClient = new WebViewClient() {

        // Latest URL whose load started. The delayed check in onPageFinished reads it to see
        // whether a redirect began after a Login page finished.
        String currentURL = "";

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "--------->" + url);
            currentURL = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Case-sensitive substring test: a URL such as .../Login?err=1 or .../Logout counts as
            // not signed in, while .../Home counts as signed in.
            boolean loggedIn = !url.contains("Logout") && !url.contains("Login");

            if (loggedIn) {
                // Signed-in pages reached without a pending login are ignored here.
                if (waitingResponse) {
                    hideProgressDialog();
                    waitingResponse = false;
                    // Saves the typed user, and saves the password only when that option is on,
                    // before leaving for the dashboard.
                    TeknosaMobilOIMData.setLastLogonUser(getApplicationContext(), inputUsername.getText().toString());
                    if (TeknosaMobilOIMData.getRememberPassword(getApplicationContext()))
                        TeknosaMobilOIMData.setPassword(getApplicationContext(), inputPassword.getText().toString());

                    Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            } else {
                // A Login page right after submit may be the form reloading before a redirect, so
                // the verdict waits 5000 ms and rechecks currentURL instead of failing at once.
                // Each such page schedules its own check. The early return turns every check after
                // the first decision into a no-op.
                if (waitingResponse) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!waitingResponse)
                                return;
                            // Same URL test as above, but on the most recently started URL rather
                            // than the one that finished.
                            boolean loggedInNow = !currentURL.contains("Logout") && !currentURL.contains("Login");

                            if (!loggedInNow) {
                                hideProgressDialog();
                                showAlertDialog(getString(R.string.error_login_failed));
                                waitingResponse = false;
                            } else {
                                hideProgressDialog();
                                waitingResponse = false;
                                TeknosaMobilOIMData.setLastLogonUser(getApplicationContext(), inputUsername.getText().toString());
                                if (TeknosaMobilOIMData.getRememberPassword(getApplicationContext()))
                                    TeknosaMobilOIMData.setPassword(getApplicationContext(), inputPassword.getText().toString());

                                Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            }
                        }
                    }, 5000);
                } else if (!openedFromAnotherController) {
                    if (TeknosaMobilOIMData.getAutoLogin(getApplicationContext())) {
                        waitingResponse = true;
                        showProgressDialog(getString(R.string.loggin_automatically));
                        login(inputUsername.getText().toString(), inputPassword.getText().toString());
                    }
                }
            }
        }
    };
}
