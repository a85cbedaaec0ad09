// Stand-in for the ZXing scanner view library (library not served here): a camera preview
// whose frames are decoded with zxing core and handed to a ResultHandler.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * Shows a camera preview in a child SurfaceView, decodes each preview frame's luminance plane with
 * zxing, and hands one Result per startCamera() to the ResultHandler on the main thread; the
 * surface callbacks attach the display once both surface and camera exist.
 */
@SuppressWarnings("deprecation") // android.hardware.Camera: the API this view is built on
public class ZXingScannerView extends FrameLayout
    implements Camera.PreviewCallback, SurfaceHolder.Callback {

  public interface ResultHandler {
    void handleResult(Result rawResult);
  }

  private static final String TAG = "ZXingScannerView";

  private final SurfaceView preview;
  private final MultiFormatReader reader = new MultiFormatReader();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private ResultHandler resultHandler;
  private Camera camera;
  private boolean surfaceReady;
  private boolean flash;
  private boolean autoFocus = true;

  public ZXingScannerView(Context context) {
    super(context);
    preview = new SurfaceView(context);
    preview.getHolder().addCallback(this);
    addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void setResultHandler(ResultHandler handler) {
    resultHandler = handler;
  }

  public void startCamera() {
    if (camera != null) {
      return;
    }
    try {
      // Opens the camera synchronously on the calling thread, whereas the library opens it on a
      // background thread.
      camera = Camera.open();
    } catch (RuntimeException e) {
      Log.w(TAG, "Cannot open the camera", e);
      camera = null;
    }
    if (camera == null) {
      return;
    }
    applyParameters();
    camera.setPreviewCallback(this);
    if (surfaceReady) {
      attachDisplay();
    }
    camera.startPreview();
  }

  public void stopCamera() {
    if (camera == null) {
      return;
    }
    camera.stopPreview();
    camera.setPreviewCallback(null);
    camera.release();
    camera = null;
  }

  public void setFlash(boolean on) {
    flash = on;
    if (camera != null) {
      applyParameters();
    }
  }

  public void setAutoFocus(boolean on) {
    autoFocus = on;
    if (camera != null) {
      applyParameters();
    }
  }

  private void applyParameters() {
    try {
      Camera.Parameters params = camera.getParameters();
      String flashMode = flash
          ? firstSupported(params.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH)
          : firstSupported(params.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
      if (flashMode != null) {
        params.setFlashMode(flashMode);
      }
      String focusMode = autoFocus
          ? firstSupported(params.getSupportedFocusModes(),
              Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_AUTO)
          : firstSupported(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_FIXED);
      if (focusMode != null) {
        params.setFocusMode(focusMode);
      }
      camera.setParameters(params);
    } catch (RuntimeException e) {
      Log.w(TAG, "Cannot set camera parameters", e);
    }
  }

  private static String firstSupported(List<String> supported, String... modes) {
    if (supported == null) {
      return null;
    }
    for (String mode : modes) {
      if (supported.contains(mode)) {
        return mode;
      }
    }
    return null;
  }

  private void attachDisplay() {
    try {
      camera.setPreviewDisplay(preview.getHolder());
    } catch (IOException e) {
      Log.w(TAG, "Cannot show the camera preview", e);
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera cam) {
    if (cam == null || data == null) {
      return;
    }
    Camera.Size size = cam.getParameters().getPreviewSize();
    int width = size.width;
    int height = size.height;
    if (data.length < width * height) {
      return;
    }
    Result result;
    try {
      // Decodes the whole frame with no viewfinder overlay, unlike the library, which crops to a
      // framing rectangle drawn over the preview.
      PlanarYUVLuminanceSource source =
          new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
      result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      return; // no code in this frame
    } finally {
      reader.reset();
    }
    // One result per startCamera(): stop listening so the handler is not flooded.
    cam.setPreviewCallback(null);
    if (Looper.myLooper() == Looper.getMainLooper()) {
      deliver(result);
    } else {
      mainHandler.post(() -> deliver(result));
    }
  }

  private void deliver(Result result) {
    if (resultHandler != null) {
      resultHandler.handleResult(result);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceReady = true;
    if (camera != null) {
      camera.stopPreview();
      attachDisplay();
      camera.startPreview();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceReady = false;
  }
}
