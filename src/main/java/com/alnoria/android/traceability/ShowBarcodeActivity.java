package com.alnoria.android.traceability;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Shows barcode_text as a barcode image in the format barcode_type names, or as a QR code when
 * zxing cannot write that format.
 */
public class ShowBarcodeActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_barcode);

    String barcodeText = getIntent().getStringExtra("barcode_text");
    String barcodeType = getIntent().getStringExtra("barcode_type");

    ((TextView) findViewById(R.id.barcodeText)).setText(barcodeText);
    ((ImageView) findViewById(R.id.barcodeImage)).setImageBitmap(encode(barcodeText, barcodeType));
  }

  private Bitmap encode(String text, String type) {
    BitMatrix matrix;
    try {
      matrix = new MultiFormatWriter().encode(text, BarcodeFormat.valueOf(type), 600, 300);
    } catch (IllegalArgumentException | NullPointerException | WriterException e) {
      // Not a format name, or one zxing cannot write, or text that format cannot hold.
      try {
        matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 500, 500);
      } catch (WriterException | IllegalArgumentException qrError) {
        return null;
      }
    }

    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
      }
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
  }
}
