// Stand-in for the mobile ads SDK (ad service not served here, no network, no ad content):
// why an ad could not be loaded.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

  public LoadAdError(String message) {
    super(message);
  }
}
