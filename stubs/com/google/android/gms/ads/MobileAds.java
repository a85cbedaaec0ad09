// Stand-in for the mobile ads SDK (ad service not served here, no network, no ad content):
// start-up of the SDK and its global request settings.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

  private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

  private MobileAds() {
  }

  /** Nothing to start here: completes the listener on the main thread. */
  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    if (listener == null) {
      return;
    }
    InitializationStatus status = new InitializationStatus() { };
    new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
  }

  public static void setRequestConfiguration(RequestConfiguration configuration) {
    requestConfiguration = configuration;
  }
}
