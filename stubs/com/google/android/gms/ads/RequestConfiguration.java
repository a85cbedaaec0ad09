// Stand-in for the mobile ads SDK (ad service not served here, no network, no ad content):
// settings applied to every ad request.
package com.google.android.gms.ads;

public class RequestConfiguration {

  private RequestConfiguration() {
  }

  public static class Builder {
    public RequestConfiguration build() {
      return new RequestConfiguration();
    }
  }
}
