/*
 * Lists void reasons as a single-choice list: each row shows the reason's text, and only the row
 * at selectedPosition is coloured blue with its check icon visible. Tapping a row makes it the
 * selection and binds all rows again, so the previous choice loses its highlight. The caller reads
 * the choice back as a position in the reasons list it passed in.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.VoidInfo;

import java.util.ArrayList;
import io.reactivex.Single;

public class VoidReasonAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<VoidInfo.VoidReason> reasons;
    /**
     * Starts at 0, so the first reason is preselected; a value outside the list highlights no row.
     */
    private int selectedPosition = 0;

    public VoidReasonAdapter(Context context, ArrayList<VoidInfo.VoidReason> reasons) {
        this.context = context;
        this.reasons = reasons;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Binds every row again, since both the old and the new selected row change.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    public VoidReasonViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.void_reason_item, parent, false);
        return new VoidReasonViewHolder(view);
    }

    public void bindItemAt(VoidReasonViewHolder holder, final int index) {
        VoidInfo.VoidReason reason = reasons.get(index);
        holder.reasonText.setText(getReasonText(reason));

        if(index==selectedPosition) {
            holder.reasonText.setTextColor(ThemeResources.getTalnorioBlue());
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.reasonText.setTextColor(ThemeResources.getWhite());
            // INVISIBLE rather than GONE keeps the icon's space, so rows lay out the same whether
            // selected or not.
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ChangedMind and Mistake have their own strings; every other reason shows the Other text.
     */
    private String getReasonText(VoidInfo.VoidReason reason) {

        int id;
        switch (reason) {
            case ChangedMind:
                id = R.string.CustomerChangedMind;
                break;
            case Mistake:
                id = R.string.EmployeeMistake;
                break;
            default:
                id = R.string.Other;
                break;
        }

        return context.getString(id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemAt((VoidReasonViewHolder)holder, position);
    }

    public class VoidReasonViewHolder extends RecyclerView.ViewHolder {

        final TextView reasonText;
        final ImageView selectedIcon;

        public VoidReasonViewHolder(View view) {
            super(view);
            reasonText = view.findViewById(R.id.void_reason_text);
            selectedIcon = view.findViewById(R.id.void_reason_selected_image);

            view.setOnClickListener(v -> onItemSelected(v));
        }

        private void onItemSelected(View view) {
            // getAdapterPosition can return NO_POSITION (-1) while the adapter is updating; then
            // no row matches and none is highlighted.
            setSelectedPosition(getAdapterPosition());
        }
    }
}
