// Stand-in for the mobile ads SDK (ad service not served here, no network, no ad content):
// what MobileAds.initialize reports when it is done.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
