/*
 * Lists label/value text pairs in a RecyclerView, one row per string array, each shown in an
 * inflated order_payment_detail_item layout with a name field and a value field. Rows come only
 * from setRows, which triggers no refresh by itself, so callers such as PaymentDetailsAdapter set
 * the rows before attaching the adapter.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;

import java.util.ArrayList;

public class PaymentDetailAdapter extends RecyclerView.Adapter {

   private ArrayList<String[]> rows;

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createDetailViewHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because every holder this adapter receives was built by
      // createDetailViewHolder.
      bindDetailViewHolder((DetailViewHolder) holder, position);
   }

   public void setRows(ArrayList<String[]> rows) {
      this.rows = rows;
   }

   @Override
   public int getItemCount() {
      // A null list counts as empty, so the adapter can be attached before any rows are set.
      return rows != null ? rows.size() : 0;
   }

   public DetailViewHolder createDetailViewHolder(ViewGroup parent, int  viewType) {
      // Create a new view, which defines the UI of the list item
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.order_payment_detail_item, parent, false);
      return new DetailViewHolder(view);
   }

   public void bindDetailViewHolder(DetailViewHolder holder, int position) {
      // Each array needs at least two entries: index 0 is the label and index 1 the value, and a
      // shorter array throws ArrayIndexOutOfBoundsException.
      final String[] rowStrings = rows.get(position);
      holder.nameView.setText(rowStrings[0]);
      holder.valueView.setText(rowStrings[1]);
   }


   public class DetailViewHolder extends RecyclerView.ViewHolder {

      final TextView nameView;
      final TextView valueView;

      public DetailViewHolder(View itemView) {
         super(itemView);
         nameView = itemView.findViewById(R.id.order_payment_detail_item_name);
         valueView = itemView.findViewById(R.id.order_payment_detail_item_value);
      }
   }

}
