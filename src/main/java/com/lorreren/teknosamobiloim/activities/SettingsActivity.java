/*
 * Lets the user toggle three stored login preferences and keeps them in a chain: auto-login
 * implies remember password, and remember password implies remember phone number. Each switch
 * writes its own preference and then forces its neighbours. Those forced changes fire the same
 * listener, so every affected preference is saved too.
 */
package com.lorreren.teknosamobiloim.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.lorreren.teknosamobiloim.R;
import com.lorreren.teknosamobiloim.objects.TeknosaMobilOIMData;

public class SettingsActivity extends Activity {
    private SwitchCompat switchRememberPhoneNumber, switchRememberPassword, switchAutologin;
    private View homeButtonContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_settings);

        switchRememberPhoneNumber = (SwitchCompat) findViewById(R.id.switchRememberPhone);
        switchRememberPassword = (SwitchCompat) findViewById(R.id.switchRememberPassword);
        switchAutologin = (SwitchCompat) findViewById(R.id.switchAutoLogin);

        // Initial states are set before the listener is attached, so loading them writes nothing
        // back.
        switchRememberPhoneNumber.setChecked(TeknosaMobilOIMData.getRememberPhoneNumber(this));
        switchRememberPassword.setChecked(TeknosaMobilOIMData.getRememberPassword(this));
        switchAutologin.setChecked(TeknosaMobilOIMData.getAutoLogin(this));

        switchRememberPhoneNumber.setOnCheckedChangeListener(onCheckChanged);
        switchRememberPassword.setOnCheckedChangeListener(onCheckChanged);
        switchAutologin.setOnCheckedChangeListener(onCheckChanged);

        homeButtonContainer = findViewById(R.id.homeButtonContainer);
        homeButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home area simply closes the screen, since every toggle has already been
                // saved.
                finish();
            }
        });
    }

    /**
     * setChecked fires this listener again only when a switch actually changes state, so cascades
     * stop. Example: turning phone off unchecks password, whose callback saves false and unchecks
     * auto-login, which saves false; the later direct uncheck of auto-login then changes nothing.
     */
    private CompoundButton.OnCheckedChangeListener onCheckChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switchRememberPhone:
                    TeknosaMobilOIMData.setRememberPhoneNumber(getApplicationContext(),
                            isChecked);

                    if (!isChecked) {
                        switchRememberPassword.setChecked(false);
                        switchAutologin.setChecked(false);
                    }
                    break;
                case R.id.switchRememberPassword:
                    TeknosaMobilOIMData.setRememberPassword(getApplicationContext(),
                            isChecked);
                    // Turning password on pulls phone on; turning it off drops auto-login, which
                    // depends on it.
                    if (isChecked)
                        switchRememberPhoneNumber.setChecked(true);
                    else
                        switchAutologin.setChecked(false);
                    break;
                case R.id.switchAutoLogin:
                    TeknosaMobilOIMData.setAutoLogin(getApplicationContext(), isChecked);
                    // Auto-login needs both other options, so both are switched on and saved
                    // through their own callbacks.
                    if (isChecked) {
                        switchRememberPhoneNumber.setChecked(true);
                        switchRememberPassword.setChecked(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
