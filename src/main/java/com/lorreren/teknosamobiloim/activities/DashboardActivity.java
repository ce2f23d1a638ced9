/*
 * Shows the home grid of image buttons and routes each tap to another screen. Five buttons open
 * DetailActivity with a URL looked up in the button list that LoginActivity filled from the remote
 * config. One button opens SettingsActivity, and one asks the user to confirm logout before
 * returning to LoginActivity. The dashboard's own start and every tap each send a screen view to
 * the analytics tracker supplied by the application object.
 */
package com.lorreren.teknosamobiloim.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorreren.teknosamobiloim.R;
import com.lorreren.teknosamobiloim.objects.TeknosaMobilOIMData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class DashboardActivity extends ActionBarActivity {
    private ImageView btnGuncelKullanim;
    private ImageView btnFaturaBilgileri;
    private ImageView btnFaturaOdeme;
    private ImageView btnSMSPaketleri;
    private ImageView btnDigerIslemler;
    private ImageView btnAyarlar;
    private ImageView btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the slide-in, scale-out pair for arriving; onPause sets the mirrored scale-in,
        // slide-out pair for leaving.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_dashboard);

        btnGuncelKullanim = (ImageView) findViewById(R.id.btnGuncelKullanim);
        btnFaturaBilgileri = (ImageView) findViewById(R.id.btnFaturaBilgileri);
        btnFaturaOdeme = (ImageView) findViewById(R.id.btnFaturaOdeme);
        btnSMSPaketleri = (ImageView) findViewById(R.id.btnSmsPaketleri);
        btnDigerIslemler = (ImageView) findViewById(R.id.btnDigerIslemler);
        btnAyarlar = (ImageView) findViewById(R.id.btnAyarlar);
        btnLogout = (ImageView) findViewById(R.id.btnLogout);

        // All seven buttons share one listener, which tells them apart by view id.
        btnGuncelKullanim.setOnClickListener(onButtonClicked);
        btnFaturaBilgileri.setOnClickListener(onButtonClicked);
        btnFaturaOdeme.setOnClickListener(onButtonClicked);
        btnSMSPaketleri.setOnClickListener(onButtonClicked);
        btnDigerIslemler.setOnClickListener(onButtonClicked);
        btnAyarlar.setOnClickListener(onButtonClicked);
        btnLogout.setOnClickListener(onButtonClicked);

        Tracker t = ((TeknosaMobilOIMApplication) getApplication()).getTracker(TeknosaMobilOIMApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.GA_Dashboard_Screen));
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The extra tells LoginActivity it was reached from inside the app, so its onPageFinished
     * skips automatic login and does not sign straight back in. finish removes the dashboard from
     * the back stack.
     */
    private void openLoginActivity() {
        Intent i = new Intent(DashboardActivity.this, LoginActivity.class);
        i.putExtra("openedFromAnotherController", true);
        startActivity(i);
        finish();
    }

    /**
     * The url extra is passed as given, so an empty string is sent when getButtonURL found no
     * match.
     */
    private void openDetail(String url) {
        Intent i = new Intent(DashboardActivity.this, DetailActivity.class);
        i.putExtra("url", url);
        startActivity(i);
    }

    private View.OnClickListener onButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case sets a screen name before the single send at the end. The logout case sets
            // none, so its hit carries whatever name the tracker already holds.
            Tracker t = ((TeknosaMobilOIMApplication) getApplication()).getTracker(TeknosaMobilOIMApplication.TrackerName.APP_TRACKER);

            switch (v.getId()) {
                case R.id.btnGuncelKullanim: {
                    // Indices 0 to 4 are matched against the id field of the config button
                    // objects, not against their position in the list.
                    openDetail(getButtonURL(0));
                    t.setScreenName(getString(R.string.GA_Guncel_Kullanim_Screen));
                }
                break;
                case R.id.btnFaturaBilgileri: {
                    openDetail(getButtonURL(1));
                    t.setScreenName(getString(R.string.GA_Fatura_Bilgileri_Screen));
                }
                break;
                case R.id.btnFaturaOdeme: {
                    openDetail(getButtonURL(2));
                    t.setScreenName(getString(R.string.GA_Fatura_Odeme_Screen));
                }
                break;
                case R.id.btnSmsPaketleri: {
                    openDetail(getButtonURL(3));
                    t.setScreenName(getString(R.string.GA_Internet_Paketleri_Screen));
                }
                break;
                case R.id.btnDigerIslemler: {
                    openDetail(getButtonURL(4));
                    t.setScreenName(getString(R.string.GA_Diger_Islemler_Screen));
                }
                break;
                case R.id.btnAyarlar: {
                    Intent i = new Intent(DashboardActivity.this, SettingsActivity.class);
                    startActivity(i);
                    t.setScreenName(getString(R.string.GA_Settings_Screen));
                }
                break;
                // The dialog only asks for confirmation: logging out happens in onPositive, and
                // cancel just closes the dialog.
                case R.id.btnLogout: {
                    new MaterialDialog.Builder(DashboardActivity.this)
                            .title(null)
                            .content(R.string.popup_logout)
                            .positiveText(R.string.btn_yes)
                            .negativeText(R.string.btn_cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    openLoginActivity();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }
                            }).show();
                }
                break;
            }

            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    };

    /**
     * Scans buttonLinks for the first object whose id equals position and returns its url. The
     * result is an empty string when nothing matches. It is also empty when the list is still null
     * because the config never loaded, or when an entry lacks id or url, because the catch
     * swallows the exception and stops the scan. Example: with entries id 3 then id 0, position 0
     * returns the second entry's url, while position 5 returns an empty string.
     */
    private String getButtonURL(int position) {
        String s = "";

        try {
            for (JSONObject jsnObj : TeknosaMobilOIMData.buttonLinks)
                if (jsnObj.getInt("id") == position) {
                    s = jsnObj.getString("url");
                    break;
                }
        } catch (Exception e) {
        }

        return s;
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
