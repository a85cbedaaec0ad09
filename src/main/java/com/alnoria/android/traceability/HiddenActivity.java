/*
 * Shows the activity_hidden layout and closes itself after timeoutMillis, 20000 ms or 20 seconds.
 */
package com.alnoria.android.traceability;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class HiddenActivity extends AppCompatActivity {

    private final int timeoutMillis = 20000;
    /**
     * Holds the result of postDelayed, which is true when the Runnable was placed in the message
     * queue.
     */
    private boolean finishScheduled;


    public void scheduleFinish() {

        // close this screen once the timeout has passed
        this.finishScheduled =
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HiddenActivity.this.finish();
                    }
                }, timeoutMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden);
        scheduleFinish();

    }

}
