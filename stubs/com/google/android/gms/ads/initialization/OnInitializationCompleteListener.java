// Stand-in for the mobile ads SDK (ad service not served here, no network, no ad content):
// told when MobileAds.initialize is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
  void onInitializationComplete(InitializationStatus status);
}
