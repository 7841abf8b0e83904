/*
 * Decides the first screen at launch. A stored token with cloud service enabled skips straight to
 * HomeActivity. Otherwise the splash layout is shown and the system text-to-speech data check
 * starts. If the check passes, a background thread waits three seconds and opens
 * LoginOrRegisterActivity; if it fails, the user is told to install the voice data and the install
 * screen is launched.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Window;
import android.widget.Toast;

import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.home.HomeActivity;

public class SplashActivity extends Activity {
    /** The request code of the speech data check; onActivityResult matches on it. */
    private static final int MY_DATA_CHECK_CODE = 0;
    /** The wait before the log-in screen; interrupted when the splash is destroyed. */
    private Thread oThread;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
        // init runs first so the engine singleton exists before its profile and settings are read
        // here.
        if (!IMEngine.getInstance().setting.getProfile().getTokenKey().equals("")  && IMEngine.getInstance().setting.isCloudService()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
        }
    }



    private void gotoMainAfterSleep() {
        oThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                    // If onDestroy interrupts the thread during the sleep, the
                    // InterruptedException is caught below and go() is skipped, so leaving the
                    // splash early does not open the login screen.
                    go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        oThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (oThread != null) oThread.interrupt();
    }

    private void init() {
        IMEngine.getInstance();

    }

    private void go() {
        startActivity(new Intent(this, LoginOrRegisterActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored and leave the splash as it is.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {

                gotoMainAfterSleep();
            } else {
                Toast.makeText(this, "Need to install TTS Engine first!",
                        Toast.LENGTH_LONG).show();
                finish();
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(intent);
            }
        }
    }

}
