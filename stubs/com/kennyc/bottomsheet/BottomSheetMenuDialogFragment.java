// Stand-in for the bottom sheet menu library (library not served here): a material bottom
// sheet showing a title and one row per visible item of a menu resource.
package com.kennyc.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetMenuDialogFragment extends BottomSheetDialogFragment {

  private static final String ARG_MENU = "menu";
  private static final String ARG_TITLE = "title";
  private static final String TAG = "BottomSheetMenuDialogFragment";

  /** dismissEvent values passed to onSheetDismissed. */
  private static final int DISMISS_EVENT_OTHER = 0;
  private static final int DISMISS_EVENT_ITEM_SELECTED = 1;

  private BottomSheetListener listener;
  private int dismissEvent = DISMISS_EVENT_OTHER;
  private boolean shownReported;
  private boolean dismissReported;

  public static class Builder {
    private final Context context;
    private int menuRes;
    private String title;
    private BottomSheetListener listener;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setSheet(int menuRes) {
      this.menuRes = menuRes;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setListener(BottomSheetListener listener) {
      this.listener = listener;
      return this;
    }

    public BottomSheetMenuDialogFragment show(FragmentManager manager) {
      Bundle args = new Bundle();
      args.putInt(ARG_MENU, menuRes);
      args.putString(ARG_TITLE, title);
      BottomSheetMenuDialogFragment sheet = new BottomSheetMenuDialogFragment();
      sheet.setArguments(args);
      if (listener != null) {
        sheet.listener = listener;
      } else if (context instanceof BottomSheetListener) {
        sheet.listener = (BottomSheetListener) context;
      }
      sheet.show(manager, TAG);
      return sheet;
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // After a re-creation the listener is gone: take the host if it listens.
    if (listener == null) {
      if (getParentFragment() instanceof BottomSheetListener) {
        listener = (BottomSheetListener) getParentFragment();
      } else if (context instanceof BottomSheetListener) {
        listener = (BottomSheetListener) context;
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    Context context = requireContext();
    Bundle args = requireArguments();
    int pad = dp(16);

    LinearLayout list = new LinearLayout(context);
    list.setOrientation(LinearLayout.VERTICAL);
    list.setPadding(0, dp(8), 0, dp(8));

    String title = args.getString(ARG_TITLE);
    if (title != null && !title.isEmpty()) {
      TextView titleView = new TextView(context);
      titleView.setText(title);
      titleView.setTextSize(14);
      titleView.setTypeface(Typeface.DEFAULT_BOLD);
      titleView.setPadding(pad, pad, pad, pad);
      list.addView(titleView);
    }

    int menuRes = args.getInt(ARG_MENU);
    if (menuRes != 0) {
      PopupMenu popup = new PopupMenu(context, new View(context));
      popup.inflate(menuRes);
      Menu menu = popup.getMenu();
      for (int i = 0; i < menu.size(); i++) {
        MenuItem item = menu.getItem(i);
        if (item.isVisible()) {
          list.addView(row(context, item));
        }
      }
    }

    ScrollView scroll = new ScrollView(context);
    scroll.addView(list);
    return scroll;
  }

  private View row(Context context, MenuItem item) {
    int pad = dp(16);
    TextView row = new TextView(context);
    row.setText(item.getTitle());
    row.setTextSize(16);
    row.setMinHeight(dp(48));
    row.setGravity(android.view.Gravity.CENTER_VERTICAL);
    row.setPadding(pad, 0, pad, 0);
    row.setEnabled(item.isEnabled());
    if (item.getIcon() != null) {
      row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
      row.setCompoundDrawablePadding(dp(32));
    }
    TypedArray a = context.obtainStyledAttributes(
        new int[] {android.R.attr.selectableItemBackground});
    row.setBackground(a.getDrawable(0));
    a.recycle();
    row.setOnClickListener(v -> {
      dismissEvent = DISMISS_EVENT_ITEM_SELECTED;
      if (listener != null) {
        listener.onSheetItemSelected(this, item, null);
      }
      dismissAllowingStateLoss();
    });
    return row;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (!shownReported && getDialog() != null) {
      shownReported = true;
      if (listener != null) {
        listener.onSheetShown(this, null);
      }
    }
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
    FragmentActivity activity = getActivity();
    if (activity != null && activity.isChangingConfigurations()) {
      return; // the sheet comes back after the re-creation
    }
    if (!dismissReported) {
      dismissReported = true;
      if (listener != null) {
        listener.onSheetDismissed(this, null, dismissEvent);
      }
    }
  }

  private int dp(int value) {
    return Math.round(value * getResources().getDisplayMetrics().density);
  }
}
