/*
 * Implements press-back-twice-to-exit. The first press records the time and shows a short toast. A
 * second press within 2000 ms cancels that toast, finishes the activity and kills the app process.
 */
package app.scan;

import android.app.Activity;
import android.widget.Toast;

import com.alnoria.android.traceability.R;

/** 앱 종료 두번 뒤로가기로 처리
 *
 */
public class ExitConfirmer {
    private long lastBackPressTime = 0;
    private Toast exitToast;
    private Activity activity;

    public ExitConfirmer(Activity activity) {
        this.activity = activity;
    }

    public void handleBackPress() {
        // Since the time starts at 0, the first press always lands here; e.g. presses at t and
        // t+1500 exit, while for presses at t and t+2500 the second only restarts the window.
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showExitToast();
            return;
        }
        if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            exitToast.cancel();
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void showExitToast() {
        exitToast = Toast.makeText(activity, R.string.msg_exit, Toast.LENGTH_SHORT);
        exitToast.show();
    }
}
