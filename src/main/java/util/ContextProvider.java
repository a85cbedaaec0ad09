package util;

import android.content.Context;

import com.alnoria.android.traceability.MainActivity;

/**
 * Hands out the current activity context that MainActivity keeps in appContext.
 */
public class ContextProvider {

    public static Context getContext() {
        return MainActivity.appContext;
    }
}
