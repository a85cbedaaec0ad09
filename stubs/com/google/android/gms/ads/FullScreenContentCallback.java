// Stand-in for the mobile ads SDK (ad service not served here, no network, no ad content):
// events of a full screen ad; override the ones you need.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

  public void onAdDismissedFullScreenContent() {
  }

  public void onAdFailedToShowFullScreenContent(AdError adError) {
  }

  public void onAdShowedFullScreenContent() {
  }
}
