/*
 * Lists home-menu cards in a RecyclerView. Each holder inflates the data-bound card layout and
 * shares the adapter's click listener, and binding hands it the card at that position. The list is
 * kept by reference, so callers that change it must notify the adapter themselves.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class HomeMenuAdapter extends RecyclerView.Adapter<ImageBindings> {

    final ArrayList<CardItem> data;

    private final ItemClickListener itemClickListener;

    public HomeMenuAdapter(ArrayList<CardItem> data,ItemClickListener itemClickListener) {
        this.data = data;
        this.itemClickListener = itemClickListener;
    }


    @NonNull
    @Override
    public ImageBindings onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BackOfficeCardBinding binding =  BackOfficeCardBinding.inflate(LayoutInflater.from(parent.getContext()),parent,false);
        return new ImageBindings(binding,itemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageBindings holder, int position) {
            holder.bind(data.get(position),position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
