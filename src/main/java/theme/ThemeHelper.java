package theme;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies the stored theme_mode value: "0" light, "1" dark, anything else follows the system.
 */
public class ThemeHelper {

    public static void applyTheme(String themeMode) {
        if ("0".equals(themeMode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if ("1".equals(themeMode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
