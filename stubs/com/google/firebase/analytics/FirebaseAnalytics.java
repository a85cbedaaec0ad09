// Stand-in for the Firebase analytics SDK (analytics service not served here):
// events are written to the log instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
  private static final String TAG = "FirebaseAnalytics";
  private static FirebaseAnalytics instance;

  public static class Param {
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_NAME = "item_name";
    public static final String CONTENT_TYPE = "content_type";
  }

  public static class Event {
    public static final String SELECT_CONTENT = "select_content";
  }

  private FirebaseAnalytics() {
  }

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  @SuppressWarnings("deprecation") // Bundle.get(String): values of any type
  public void logEvent(String name, Bundle params) {
    StringBuilder line = new StringBuilder("event ").append(name);
    if (params != null) {
      for (String key : params.keySet()) {
        line.append(' ').append(key).append('=').append(params.get(key));
      }
    }
    Log.i(TAG, line.toString());
  }
}
