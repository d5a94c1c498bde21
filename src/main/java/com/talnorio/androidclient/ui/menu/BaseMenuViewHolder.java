/*
 * Base view holder for one menu item cell. It binds the cell's views, passes taps and long taps to
 * the listeners along with the adapter position, and applies a menu font size that all holders
 * share through static fields. updateFontSize has to run before holders are constructed, because
 * the constructor reads largeFont once to decide how many lines the name gets. Subclasses fill the
 * cell in bindRegisterItem. bindItem calls it, and first plays a highlight animation when the flag
 * holder is checked. Helpers load images with an optional completion callback, move a guideline on
 * large screens and shake the cell.
 */
package com.talnorio.androidclient.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.MD5ImageView;
import com.talnorio.androidclient.ui.common.MenuItemCornerView;

import unnamed.AnimationLoader;
import unnamed.CompletionListener;
import unnamed.DeviceInfo;
import unnamed.ItemFlagHolder;
import unnamed.Logger;
import unnamed.ItemClickListener2;
import unnamed.ItemLongClickListener;

public abstract class BaseMenuViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shared by every holder and set only by updateFontSize, in pixels. It stays 0 until that
     * method has run.
     */
    protected static float fontSize;
    /**
     * Read by the constructor and by shouldUseLargeText. Holders built before a change keep the
     * name line setting they already had.
     */
    private static boolean largeFont;
    private final ItemClickListener2 itemClickListener;
    private final ItemLongClickListener longClickListener;

    @BindView(R.id.menu_item_detailed_info_layout) protected LinearLayout detailsLayout;
    @BindView(R.id.menu_item_name_view) protected TextView name;
    @BindView(R.id.menu_item_price_view) protected TextView price;
    @BindView(R.id.menu_item_image) protected MD5ImageView image;
    @BindView(R.id.menu_item_type_image) protected MD5ImageView typeImage;
    @BindView(R.id.menu_item_corner_layout) protected MenuItemCornerView cornerLayout;
    @BindView(R.id.menu_item_skunumber_view) TextView skuNo;
    @BindView(R.id.menu_item_group_image) MD5ImageView groupImage;
    @BindView(R.id.menu_item_inventory_view) TextView inventoryTextView;
    @BindView(R.id.menu_item_desc_image) ImageView extraInfoImage;

    /**
     * Reads the merchant's menu font setting and caches the resolved dimension and the large flag
     * for all holders that are built afterwards.
     */
    public static void updateFontSize(talnorio theApp) {
        MerchantData.MenuFontSize menuFontSize = theApp.getAppComponent().getMerchantData().getMenuFontSize();
        fontSize = getFontSizeDimension(theApp, menuFontSize);
        largeFont = menuFontSize == MerchantData.MenuFontSize.Large;
    }

    /**
     * Small and Large map to their own dimensions. Any other value, such as a medium setting,
     * falls through to the medium dimension.
     */
    private static float getFontSizeDimension(Context appContext, MerchantData.MenuFontSize menuFontSize) {
        Resources theResources = appContext.getResources();
        switch (menuFontSize) {
            case Small:
                return theResources.getDimension(R.dimen.font_size_small);
            case Large:
                return theResources.getDimension(R.dimen.font_size_large);
            default:
                return theResources.getDimension(R.dimen.font_size_medium);
        }
    }

    protected BaseMenuViewHolder(View view, ItemClickListener2 callback, ItemLongClickListener longClickListener) {
        super(view);
        // Binding must happen first because it assigns name, which the large-font branch below
        // uses.
        ButterKnife.bind(this, view);
        itemClickListener = callback;
        this.longClickListener = longClickListener;
        // With the large font, names may wrap to a second line and are cut with an ellipsis at the
        // end, instead of keeping the layout default.
        if (largeFont) {
            name.setLines(2);
            name.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * The listener's return value decides whether the long press is consumed. The position may be
     * RecyclerView.NO_POSITION while the holder is not attached to a position.
     */
    @OnLongClick(R.id.menu_item_layout) boolean onLongClick(View view) {
        return longClickListener.onItemLongClick(view, getAdapterPosition());
    }

    @OnClick(R.id.menu_item_layout) void onClick(View view) {
        itemClickListener.onItemClick(view, getAdapterPosition());
    }

    abstract public void bindRegisterItem(OrderDetails order, RegisterItem registerItem);

    /**
     * The highlight is started before the content is bound, so a checked item shows the flash over
     * its freshly bound data.
     */
    void bindItem(OrderDetails order, ItemFlagHolder itemFlagHolder) {
        if (itemFlagHolder.isChecked()) {
            playHighlightAnimation(itemView);
        }
        bindRegisterItem(order, itemFlagHolder.getItem());
    }

    /**
     * The view jumps to 80% opacity and 102% scale, then animates back to full opacity and normal
     * scale using the default animation duration.
     */
    protected void playHighlightAnimation(View view) {
        view.setAlpha(0.8f);
        view.setScaleX(1.02f);
        view.setScaleY(1.02f);
        view.animate()
                .alpha(1)
                .scaleX(1f)
                .scaleY(1f)
                .start();
    }

    /**
     * Only acts when the screen is large and the large font is set. It then moves the guideline to
     * 30% of the parent. Layouts without that guideline are left unchanged.
     */
    protected void applyGuidelinePercent() {
        if (!shouldUseLargeText(itemView.getContext())) {
            return;
        }
        Guideline midGuideline = itemView.findViewById(R.id.menu_item_horizontal_guideline);
        if (midGuideline == null) {
            return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) midGuideline.getLayoutParams();
        layoutParams.guidePercent = 0.30f;
        midGuideline.setLayoutParams(layoutParams);
    }

    private boolean shouldUseLargeText(Context context) {
        return DeviceInfo.isLargeScreen(context) && largeFont;
    }

    /**
     * Delegates to the MD5ImageView loader. completionListener may be null. It fires only when the
     * final image is set, because no failure callback is overridden.
     */
    void  loadImage(Long imageId, MD5ImageView imageView, String placeholder, CompletionListener completionListener) {
        Logger.debug("loading image - " + getAdapterPosition());
        MD5ImageView.Companion.loadImage(imageId, placeholder, imageView, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        });
    }

    /**
     * True only for a non-null string with at least one character.
     */
    boolean hasText(String string) {
        return !TextUtils.isEmpty(string);
    }

    /**
     * Plays the shake animation resource on the whole cell, for example to signal a rejected tap.
     */
    public void shakeView() {
        Animation shake = AnimationLoader.loadAnimation(itemView.getContext(), R.anim.shake);
        itemView.startAnimation(shake);
    }
}
