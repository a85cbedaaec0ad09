/*
 * Holds the display values of one history row: HistoryListFragment fills each field from a query
 * row, and ScanHistoryAdapter reads them when binding.
 */
package app.scan;

import android.graphics.drawable.Drawable;

public class ScanHistoryItem {

  /**
   * Text of the _id column, kept as a String for binding into the hidden index view.
   */
  private String rowId;
  private String date;
  private String content;
  /**
   * Resolved by the fragment from the row's content and action type before binding.
   */
  private Drawable icon;
  private String barcodeType;

  public String getDate() {
    return date;
  }

  public String getContent() {
    return content;
  }

  public Drawable getIcon() {
    return icon;
  }

  public String getRowId() {
    return rowId;
  }

  public String getBarcodeType() {
    return barcodeType;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public void setRowId(String rowId) {
    this.rowId = rowId;
  }

  public void setBarcodeType(String barcodeType) {
    this.barcodeType = barcodeType;
  }
}
