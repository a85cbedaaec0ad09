// Stand-in for the mobile ads SDK (ad service not served here, no network, no ad content):
// a request for an ad.
package com.google.android.gms.ads;

public class AdRequest {

  private AdRequest() {
  }

  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
