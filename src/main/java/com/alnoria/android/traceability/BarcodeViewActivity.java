/*
 * Full-screen camera scanner. Beep, autofocus and flash settings are read once at creation, and
 * the camera runs only between onResume and onPause. The first decoded barcode is sent to
 * WebViewActivity as a SCAN action, and then this screen closes itself.
 */
package com.alnoria.android.traceability;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeViewActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    private boolean beepEnabled;
    private boolean autoFocusEnabled;
    private boolean flashEnabled;


    @Override
    public void handleResult(Result rawResult) {
        // Sound failures are swallowed, so a missing or unplayable notification tone never blocks
        // handling the scan.
        try {
            if (beepEnabled) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        }
        catch (Exception e) {
        }

        String code = rawResult.getText();
        String type = rawResult.getBarcodeFormat().toString();

        // A null or empty text skips the hand-off, but the activity still finishes below.
        if (!(code == null || "".equals(code))) {
            Intent i = new Intent(this, WebViewActivity.class);
            // With these flags, an existing WebViewActivity in the task is brought forward with
            // the activities above it cleared, instead of a new copy being stacked.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("action_type", "SCAN");
            i.putExtra("barcode_text", code);
            i.putExtra("barcode_type", type);
            this.startActivity(i);
        }

        this.finish();

    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults are no beep, autofocus on and flash off. Changes made in settings apply from
        // the next time this activity is created.
        beepEnabled = sharedPref.getBoolean("pref_beep", false);
        autoFocusEnabled = sharedPref.getBoolean("pref_auto_focus", true);
        flashEnabled = sharedPref.getBoolean("pref_flash", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is registered before the camera starts, so the first decode has somewhere to
        // go. Flash and focus are set after startCamera.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        scannerView.setFlash(flashEnabled);
        scannerView.setAutoFocus(autoFocusEnabled);
    }
}
