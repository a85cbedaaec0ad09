// Stand-in for the mobile ads SDK (ad service not served here, no network, no ad content):
// a full screen ad that shows nothing and is dismissed at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
  private FullScreenContentCallback fullScreenContentCallback;

  private InterstitialAd() {
  }

  /** Hands a new ad (or an error, without an ad unit or request) to the callback on the main thread. */
  public static void load(Context context, String adUnitId, AdRequest request,
      InterstitialAdLoadCallback callback) {
    Handler main = new Handler(Looper.getMainLooper());
    if (adUnitId == null || adUnitId.isEmpty() || request == null) {
      main.post(() -> callback.onAdFailedToLoad(new LoadAdError("Missing ad unit id or request")));
    } else {
      InterstitialAd ad = new InterstitialAd();
      main.post(() -> callback.onAdLoaded(ad));
    }
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    fullScreenContentCallback = callback;
  }

  public void show(Activity activity) {
    FullScreenContentCallback callback = fullScreenContentCallback;
    if (callback == null) {
      return;
    }
    callback.onAdShowedFullScreenContent();
    callback.onAdDismissedFullScreenContent();
  }
}
