package app.scan;

import java.lang.reflect.Field;

/** Test support: drops the process-wide HistoryDatabase so each test opens its own database. */
public class TestDatabase {

  public static void reset() {
    try {
      Field field = HistoryDatabase.class.getDeclaredField("instance");
      field.setAccessible(true);
      HistoryDatabase old = (HistoryDatabase) field.get(null);
      if (old != null) old.close();
      field.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
