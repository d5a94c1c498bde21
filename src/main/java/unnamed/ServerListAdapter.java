/*
 * RecyclerView adapter that lists server environments by name. The row count comes from
 * ServerEnvironment.getEnvironments(), and row n is bound to the n-th EnvironmentType constant in
 * declaration order. Each row stores its position as its tag. The adapter itself handles clicks,
 * reading the tag back and forwarding it to an optional OnServerClickListener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;

public class ServerListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public interface OnServerClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stays null until setClickListener is called; clicks before then are ignored.
     */
    private OnServerClickListener clickListener = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createServerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindServer((ServerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return ServerEnvironment.getEnvironments().size();
    }

    public ServerViewHolder createServerHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_change_server, parent, false);
        ServerViewHolder viewHolder = new ServerViewHolder(view);
        // Every row shares this adapter as its click handler; rows are told apart by their tags.
        view.setOnClickListener(this);
        return viewHolder;
    }

    public void bindServer(ServerViewHolder holder, int position) {
        ServerEnvironment.EnvironmentType type = ServerEnvironment.EnvironmentType.values()[position];
        holder.nameView.setText(ServerEnvironment.getEnvironment(type).name);
        // The tag is reset on every bind because recycled views move to new positions.
        holder.itemView.setTag(position);
    }

    public void setClickListener(OnServerClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // Joining with an empty string turns the Integer tag into text, so 3 becomes "3",
            // which parseInt turns back into 3.
            clickListener.onItemClick(view, Integer.parseInt("" + view.getTag()));
        }
    }

    public class ServerViewHolder extends RecyclerView.ViewHolder {

        // region Views
        public final TextView nameView;
        // endregion Views

        public ServerViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.item_server_name_view);
        }
    }

}
