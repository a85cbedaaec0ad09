/*
 * Follows a scan with Robolectric, from the main screen's floating button to the result. The
 * button asks for the camera permission until it is granted. The scanner activity decodes preview
 * frames that the test feeds to its camera, and a decoded QR code opens WebViewActivity with the
 * text, the type and a SCAN action, then closes the scanner. A last case checks that the
 * startup-scan preference opens the scanner at launch while the history list stays underneath.
 */
package com.alnoria.android.traceability;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.scan.HistoryListFragment;
import app.scan.TestState;

@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    TestState.reset();
  }

  private static String startedClass(android.app.Activity a) {
    Intent i = shadowOf(a).getNextStartedActivity();
    // Gives null when nothing was started, so tests can assert that no activity was launched.
    return i == null ? null : i.getComponent().getClassName();
  }

  @Test
  public void fabAsksForCameraRefusalShowsSnackbarGrantOpensScanner() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    View fab = main.findViewById(R.id.fab);
    fab.performClick();
    // Without the grant, the click must request CAMERA.
    assertEquals(CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    assertNull(shadowOf(main).getNextStartedActivity().getComponent()); // the request, no scanner

    // A refusal result (-1 is PackageManager.PERMISSION_DENIED) must leave the first-scan hint in
    // a snackbar.
    main.onRequestPermissionsResult(0, new String[] {CAMERA}, new int[] {-1});
    assertEquals(main.getString(R.string.msg_first_scan_barcode), TestState.snackbarText(main));

    shadowOf(main).grantPermissions(CAMERA);
    fab.performClick();
    assertEquals(BarcodeViewActivity.class.getName(), startedClass(main));
  }

  @Test
  public void qrFrameOpensWebViewWithTextAndClosesScanner() throws Exception {
    BarcodeViewActivity scanner = Robolectric.buildActivity(BarcodeViewActivity.class).setup().get();
    // The scanner view is taken as the first child of the content frame. Its private camera field
    // is read through reflection so the shadow can feed it preview frames as the hardware would.
    Field field = ZXingScannerView.class.getDeclaredField("camera");
    field.setAccessible(true);
    Camera camera = (Camera) field.get(
        ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0));
    // 640 × 480 × 3 / 2 = 460800 bytes is one YUV 4:2:0 frame: 307200 luminance bytes followed by
    // the chroma half. A frame of flat grey holds no code, so nothing starts and the scanner stays
    // open.
    byte[] frame = new byte[640 * 480 * 3 / 2];
    Arrays.fill(frame, (byte) 128);
    shadowOf(camera).invokePreviewCallback(frame);
    assertNull(startedClass(scanner));
    assertFalse(scanner.isFinishing());

    BitMatrix code = new QRCodeWriter().encode("lot 4711 / line B", BarcodeFormat.QR_CODE, 640, 480);
    // Only the first 640 × 480 luminance bytes are rewritten, with i % 640 as the column and i /
    // 640 as the row. Dark modules become 0 and light ones 255, and the chroma bytes stay at 128.
    for (int i = 0; i < 640 * 480; i++) frame[i] = (byte) (code.get(i % 640, i / 640) ? 0 : 255);
    shadowOf(camera).invokePreviewCallback(frame);
    Intent started = shadowOf(scanner).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("SCAN", started.getStringExtra("action_type"));
    assertEquals("lot 4711 / line B", started.getStringExtra("barcode_text"));
    assertEquals("QR_CODE", started.getStringExtra("barcode_type"));
    assertTrue(scanner.isFinishing());
  }

  @Test
  public void startupScanOpensScannerOverHistory() {
    // The preference is committed and the camera granted to the application before the activity is
    // built, so both are in place at launch and no permission request comes first.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_startup_scan", true).commit();
    shadowOf(app).grantPermissions(CAMERA);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(BarcodeViewActivity.class.getName(), startedClass(main));
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
        instanceof HistoryListFragment);
  }
}
