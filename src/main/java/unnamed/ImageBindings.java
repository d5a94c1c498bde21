/*
 * Holds one home-menu card view. bind stores the CardItem in the binding and records the position,
 * which the click handler set in the constructor reports to the listener. The static binding
 * adapter lets a layout set an ImageView's drawable from an int imageId attribute.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

public class ImageBindings extends RecyclerView.ViewHolder {

    private final BackOfficeCardBinding binding;
    private int position;

    public ImageBindings(BackOfficeCardBinding binding, ItemClickListener itemClickListener) {
        super(binding.getRoot());
        this.binding = binding;
        itemView.setOnClickListener(view -> onItemViewClicked(itemClickListener,view));
    }

    private void onItemViewClicked(ItemClickListener itemClickListener, View view) {
        itemClickListener.onItemClick(position);
    }

    void bind(CardItem item, int position){
        binding.setCardItem(item);
        this.position = position;
    }

    @BindingAdapter({"imageId"})
    public static void loadImage(ImageView imageView, int imageId){
        imageView.setImageResource(imageId);
    }
}
