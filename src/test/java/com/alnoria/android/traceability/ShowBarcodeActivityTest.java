/*
 * Checks that ShowBarcodeActivity shows the barcode_text extra as text and renders it as a barcode
 * image of the barcode_type extra. show() builds the activity from such an intent, reads the
 * pixels of the image view's bitmap and decodes them with ZXing's MultiFormatReader. Each test
 * therefore asserts on what a reader actually gets back, not on how the image was drawn.
 */
package com.alnoria.android.traceability;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.scan.TestState;

@RunWith(RobolectricTestRunner.class)
public class ShowBarcodeActivityTest {

  @Before
  public void freshState() {
    TestState.reset();
  }

  private Result show(String text, String type) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowBarcodeActivity.class)
        .putExtra("barcode_text", text).putExtra("barcode_type", type);
    ShowBarcodeActivity activity = Robolectric.buildActivity(ShowBarcodeActivity.class, intent).setup().get();
    // The text view must hold the text unchanged, whatever the type.
    assertEquals(text, ((TextView) activity.findViewById(R.id.barcodeText)).getText().toString());
    // The image view is cast to hold a BitmapDrawable. Its ARGB pixels become a luminance source,
    // and HybridBinarizer turns them into black and white for decoding.
    Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.barcodeImage)).getDrawable()).getBitmap();
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    // decode throws when it finds no barcode, so an unreadable image fails the test rather than
    // giving null.
    return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
  }

  @Test
  public void showsTextAsBarcodeOfItsType() throws Exception {
    Result qr = show("https://example.com/item?id=7", "QR_CODE");
    assertEquals("https://example.com/item?id=7", qr.getText());
    assertEquals("QR_CODE", qr.getBarcodeFormat().toString());

    Result ean = show("4006381333931", "EAN_13");
    assertEquals("4006381333931", ean.getText());
    assertEquals("EAN_13", ean.getBarcodeFormat().toString());
  }

  @Test
  public void unknownOrUnwritableTypeFallsBackToQrCode() throws Exception {
    // A type that names no barcode format (Memo) and text that an EAN-13 cannot hold both come
    // back as QR codes.
    assertEquals("QR_CODE", show("a memo text", "Memo").getBarcodeFormat().toString());
    assertEquals("QR_CODE", show("not digits", "EAN_13").getBarcodeFormat().toString());
  }
}
