/*
 * Binds a caller-supplied list of ScanHistoryItem to rows inflated from scan_history_list_item.
 * Each ScanViewHolder finds its five views once and wires the row's click and long-click to
 * forward the adapter position. The listeners are static, so setting one on any adapter instance
 * replaces it for rows of every instance.
 */
package app.scan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoria.android.traceability.R;

import java.util.ArrayList;

public class ScanHistoryAdapter extends RecyclerView.Adapter<ScanHistoryAdapter.ScanViewHolder> {

  /**
   * The caller's list reference is kept as is, so changes to that list show up only after the
   * adapter is notified.
   */
  private ArrayList<ScanHistoryItem> items;
  /**
   * Static: shared by all adapters and all holders, and it holds the last listener set.
   */
  private static OnItemClickListener clickListener;
  private static OnItemLongClickListener longClickListener;

  public ScanHistoryAdapter(ArrayList<ScanHistoryItem> data) {
    items = data;
  }

  @Override
  public void onBindViewHolder(ScanViewHolder holder, int position) {

    // The row id is bound into the index view so the click handler can read it back from the view.
    holder.getTitleView().setText(items.get(position).getBarcodeType());
    holder.getContentView().setText(items.get(position).getContent());
    holder.getDateView().setText(items.get(position).getDate());
    holder.getIndexView().setText(items.get(position).getRowId());
    holder.getIconView().setImageDrawable(items.get(position).getIcon());
  }

  @Override
  public ScanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.scan_history_list_item, parent, false);

    return new ScanViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public static class ScanViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView contentView;
    private final TextView dateView;
    private final TextView indexView;
    private final ImageView iconView;

    public ScanViewHolder(View v) {
      super(v);

      this.titleView = v.findViewById(R.id.scanTitle);
      this.contentView = v.findViewById(R.id.scanContent);
      this.dateView = v.findViewById(R.id.scanDate);
      this.indexView = v.findViewById(R.id.scanIdx);
      this.iconView = v.findViewById(R.id.scanIcon);

      v.setOnClickListener(
          new View.OnClickListener() {

            public void onClick(View v) {

              // NO_POSITION occurs while the row is being removed or before layout completes; such
              // taps are ignored.
              int position = getAdapterPosition();

              if (position != RecyclerView.NO_POSITION) {
                if (clickListener != null) {
                  clickListener.onItemClick(v, position);
                }
              }
            }
          });

      v.setOnLongClickListener(
          new View.OnLongClickListener() {

            public boolean onLongClick(View v) {

              int position = getAdapterPosition();

              if (position != RecyclerView.NO_POSITION) {
                if (longClickListener != null) {
                  longClickListener.onItemLongClick(v, position);
                }
              }

              // Returning false leaves the long press unconsumed.
              return false;
            }
          }
      );
    }

    public TextView getContentView() {
      return this.contentView;
    }

    public TextView getDateView() {
      return this.dateView;
    }

    public ImageView getIconView() {
      return this.iconView;
    }

    public TextView getIndexView() {
      return this.indexView;
    }

    public TextView getTitleView() {
      return this.titleView;
    }
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

  public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
  }

  /**
   * Assigns the static field, so it affects every existing and future adapter instance.
   */
  public void setOnItemClickListener(OnItemClickListener listener) {
    ScanHistoryAdapter.clickListener = listener;
  }
}
