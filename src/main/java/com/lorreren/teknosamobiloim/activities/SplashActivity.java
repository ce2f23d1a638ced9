package com.lorreren.teknosamobiloim.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorreren.teknosamobiloim.R;

/**
 * This class is a plain activity, which shows a splash screen and then opens
 * the login screen
 */
public class SplashActivity extends Activity {

    protected static final int SPLASH_TIME = 3000;
    private Runnable disappearRunnable;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        disappearRunnable = new Runnable() {
            @Override
            public void run() {
                disappear();
            }
        };
        mHandler = new Handler();
        mHandler.postDelayed(disappearRunnable, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(disappearRunnable);
        super.onDestroy();
    }

    /**
     * This method start the next Activity and finishes this one
     */
    private void disappear() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);

        if (!isFinishing())
            finish();
    }

}
