package app.scan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.Collection;

/** Test support: process-wide state that would otherwise outlive Robolectric's per-test app. */
public class TestState {

  /**
   * Drops the HistoryDatabase singleton, so each test opens its own database, and AppCompat's
   * night mode and activity list, so a theme change doesn't re-create an earlier test's screens.
   */
  public static void reset() {
    try {
      Field field = HistoryDatabase.class.getDeclaredField("instance");
      field.setAccessible(true);
      HistoryDatabase old = (HistoryDatabase) field.get(null);
      if (old != null) old.close();
      field.set(null, null);
      field = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
      field.setAccessible(true);
      ((Collection<?>) field.get(null)).clear();
      field = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
      field.setAccessible(true);
      field.set(null, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** The shown snackbar's text; runs the queue task by task, as idle() lets it time out. */
  public static String snackbarText(Activity activity) {
    for (int i = 0; i < 100; i++) {
      TextView text = activity.getWindow().getDecorView()
          .findViewById(com.google.android.material.R.id.snackbar_text);
      if (text != null) return text.getText().toString();
      shadowOf(Looper.getMainLooper()).runOneTask();
    }
    return null;
  }
}
