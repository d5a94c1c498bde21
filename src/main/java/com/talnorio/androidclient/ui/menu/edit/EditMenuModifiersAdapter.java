/*
 * Lists modifiers for editing, one row per modifier, from a list handed in through setModifiers.
 * Each row made by onCreateViewHolder inflates the edit_modifiers_item layout and shares the
 * adapter's one click listener. onBindViewHolder fills the row with the modifier's name, its type
 * label and how many of its options are not flagged deleted. Clicking a row reports only its
 * adapter position to the listener, so the listener's owner looks up the modifier itself.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.model.menu.ModifierOption;

import java.util.ArrayList;

import unnamed.ItemClickListener;
import unnamed.StringResolver;

public class EditMenuModifiersAdapter extends RecyclerView.Adapter {
  /**
   * Null until setModifiers is called; getItemCount reads its size, so the list must be set before
   * the RecyclerView asks for a count.
   */
  private ArrayList<Modifier> modifiers;
  private final ItemClickListener listener;

  public EditMenuModifiersAdapter(ItemClickListener listener) {
    this.listener = listener;
  }

  public void setModifiers(ArrayList<Modifier> modifiers) {
    this.modifiers = modifiers;
    // Every row is redrawn because the whole list is replaced.
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return modifiers.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((ViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public void bindItem(ViewHolder holder, int position) {
    Modifier modifier = modifiers.get(position);
    holder.bind(modifier);
  }

  public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_modifiers_item, parent, false);
    return new ViewHolder(view, listener);
  }

  static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.edit_modifier_item_name)
    TextView name;
    @BindView(R.id.edit_modifier_item_type)
    TextView type;
    @BindView(R.id.edit_modifier_item_options)
    TextView options;
    private final ItemClickListener listener;

    ViewHolder(View itemView, ItemClickListener listener) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
      this.listener = listener;
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();

      // A row that is being removed or not yet laid out has no position, so its click is dropped.
      if (position == RecyclerView.NO_POSITION) {
        return;
      }

      listener.onItemClick(position);
    }

    void bind(Modifier modifier) {
      name.setText(modifier.getModifierName());

      // Counts only options not flagged deleted, e.g. three options with one deleted shows 2.
      int nonDeleted = 0;
      for (ModifierOption option : modifier.getModifierOptions()) {
        if (!option.getDeleted()) {
          nonDeleted++;
        }
      }

      options.setText(String.valueOf(nonDeleted));
      type.setText(StringResolver.getModifierTypeLabel(modifier.getModifierType()));
    }
  }
}
