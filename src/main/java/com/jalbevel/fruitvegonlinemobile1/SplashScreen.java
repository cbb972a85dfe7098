/*
 * Splash screen: it clears the SharedPrefrenceManager file and shows the splash layout. A
 * background thread then waits about 2000 ms in 100 ms steps before finishing and opening
 * VerifyScreen. A touch-down clears _active, which ends the wait at the thread's next check.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;

public class SplashScreen extends Activity {

    /**
     * Written on the UI thread by onTouchEvent and read by the splash thread.
     */
    protected boolean _active = true;

    protected int _splashTime = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPrefrenceManager.clearPrefs(this);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.splash);

        Thread splashTread = new Thread() {
            @Override
            public void run() {
                int waited = 0;
                try {
                    // The thread adds 100 ms only while _active is true. Once a touch clears it,
                    // the loop ends at the next check.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active) {
                            waited += 100;
                        }
                    }
                } catch (InterruptedException e) {
                    // the next screen is started in finally
                } finally {
                    // The finally block runs on a normal exit and on an interrupted sleep, so
                    // VerifyScreen opens in both cases.
                    finish();
                    Intent i = new Intent(SplashScreen.this, VerifyScreen.class);
                    startActivity(i);
                }
            }
        };
        splashTread.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {

        // The preferences are cleared on every touch event, not only on touch-down.
        SharedPrefrenceManager.clearPrefs(this);
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            _active = false;
        }
        return true;
    }
}
