// Stand-in for the mobile ads SDK (ad service not served here, no network, no ad content):
// a banner view that stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
  private AdRequest request;
  private boolean paused;

  public AdView(Context context) {
    super(context);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(AdRequest adRequest) {
    request = adRequest;
  }

  public void pause() {
    paused = true;
  }

  public void resume() {
    paused = false;
  }
}
