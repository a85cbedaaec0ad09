// Stand-in for the bottom sheet menu library (library not served here): callbacks of a
// BottomSheetMenuDialogFragment.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
  void onSheetShown(BottomSheetMenuDialogFragment bottomSheet, Object object);

  void onSheetItemSelected(BottomSheetMenuDialogFragment bottomSheet, MenuItem item, Object object);

  void onSheetDismissed(BottomSheetMenuDialogFragment bottomSheet, Object object, int dismissEvent);
}
