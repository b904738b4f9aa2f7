/*
 * Shows a splash screen that forwards to OnBoardingActivity straight from onCreate, then finishes
 * itself. startMain uses isMainStarted so that only its first call launches anything. startProcess
 * starts the ads SDK and calls startMain again after eight seconds.
 */
package me.hello.chatbot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends BaseActivity {

    public boolean bReady = false;
    private boolean isMainStarted = false;
    private Handler mHander = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startMain(false);
    }

    public void startProcess() {
        MobileAds.initialize(this);
        MobileAds.setAppMuted(true);

        mHander.postDelayed(() -> {
            bReady = true;
            startMain(false);
        }, 8000);
    }

    public void startMain(Boolean showAds) {
        // This guard makes a second call, such as the delayed one from startProcess, return at
        // once when onboarding was already launched.
        if (isMainStarted || isFinished()) return;
        isMainStarted = true;

        Intent intent = new Intent(this, OnBoardingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("showAds", showAds);
        startActivity(intent);
        // Together with FLAG_ACTIVITY_NO_ANIMATION, this suppresses the transition animation.
        overridePendingTransition(0, 0);
        finish();
    }
}
