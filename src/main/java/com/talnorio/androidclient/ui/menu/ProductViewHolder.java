/*
 * Binds a Product to a menu tile and animates the tile when it is highlighted. bindRegisterItem
 * fills the name, price, info icon, selected-quantity badge and inventory label. It then picks one
 * of two image paths based on device memory. Both paths clear the previous image and, once a
 * product image loads, tint the foreground overlay.
 */
package com.talnorio.androidclient.ui.menu;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;

import unnamed.BigDecimalKt;
import unnamed.DeviceInfo;
import unnamed.EmailValidator;
import unnamed.ItemClickListener2;
import unnamed.ItemLongClickListener;
import unnamed.MenuColor;
import unnamed.ThemeResources;
import unnamed.ViewExtensionsKt;

public class ProductViewHolder extends BaseMenuViewHolder {


    @BindView(R.id.menu_item_foreground)
    View foregroundAlpha;

    public ProductViewHolder(View view, ItemClickListener2 listener, ItemLongClickListener longListener) {
        super(view, listener, longListener);
    }

    @Override
    protected void playHighlightAnimation(View view) {
        // Skipped when the quantity badge is hidden, so only tiles with a positive selected amount
        // pulse. The tile returns from 80% alpha and 98% scale to full over 50 ms.
        if (!ViewExtensionsKt.isVisible(cornerLayout)) {
            return;
        }
        cornerLayout.setAlpha(0.1f);
        cornerLayout.animate().alpha(1f).start();

        view.setAlpha(0.8f);
        view.setScaleX(0.98f);
        view.setScaleY(0.98f);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(50).start();
    }

    @Override
    public void bindRegisterItem(OrderDetails orderDetails, RegisterItem item) {
        // When the product has a base product, every field below comes from that base product
        // instead.
        final Product product = getProduct(item);

        // Alpha is set in both branches because holders are reused for other products.
        if (!product.isVisible()) {
            itemView.setAlpha(0.5f);
        } else {
            itemView.setAlpha(1f);
        }
        bindName(product);

        if (price != null) {
            // Custom items show no price.
            if (product.isCustomItem()) {
                price.setText("");
            } else {
                final String priceText = product.getPriceDisplayTextUseVariableTextWithUnitText(true, true);
                price.setText(priceText);
            }
        }
        bindImage(product);

        if (extraInfoImage != null) {
            extraInfoImage.setVisibility(!TextUtils.isEmpty(product.getProductDescription()) ? View.VISIBLE : View.GONE);
        }

        // INVISIBLE keeps the badge's space in the layout; time-based products show a blank
        // quantity.
        final boolean draw = BigDecimalKt.isPositive(product.getSelectedAmount());
        if (cornerLayout != null) {
            final String formatString = EmailValidator.formatAmount(product.getSelectedAmount(), 2);
            cornerLayout.setQuantity(product.isTimeBased() ? " " : formatString);
            cornerLayout.setVisibility(draw ? View.VISIBLE : View.INVISIBLE);
        }

        if (inventoryTextView != null) {
            // The label is computed against the current order.
            final String inventoryStatus = talnorio.getInstance().getOrderManager().getQuantityLabel(orderDetails, product);
            inventoryTextView.setText(inventoryStatus);
        }
    }

    private void bindName(Product product) {
        name.setText(product.getName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        applyGuidelinePercent();
    }

    private void bindImage(Product product) {
        // An image is only loaded when the product has an image hash.
        final boolean shouldLoadImage = hasText(product.getImageMD5());
        final String colorName = product.getColor().toLowerCase();
        final MenuColor menuColor = MenuColor.Companion.getColorByName(colorName);
        // With enough memory the color goes on the tile background and the overlay is cleared;
        // otherwise the overlay carries the color resource. Each path applies a different overlay
        // alpha after an image loads.
        if (DeviceInfo.hasEnoughMemory()) {
            setBackgroundAndLoadImage(product.getImageMD5(), shouldLoadImage, menuColor.getColorInt());
        } else {
            // Resource 0 clears any image left from a previously bound product.
            image.setImageResource(0);
            ViewExtensionsKt.visible(image);
            foregroundAlpha.setBackgroundResource(menuColor.getResourceID());
            if (shouldLoadImage) {
                loadImage(
                        talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getMerchantId(),
                        image,
                        product.getImageMD5(),
                        () -> applyForegroundDark());
            }
        }
    }

    private void applyForegroundDark() {
        foregroundAlpha.setBackgroundColor(ThemeResources.getAlpha40());
    }

    private Product getProduct(RegisterItem item) {
        Product p = (Product) item;
        // A product with a base product is shown as that base product.
        if (p.getBaseProduct() != null) {
            p = p.getBaseProduct();
        }
        return p;
    }

    private void setBackgroundAndLoadImage(String imageMd5, boolean shouldLoadImage, int color) {
        itemView.setBackgroundColor(color);
        foregroundAlpha.setBackground(null);
        image.setImageResource(0);
        ViewExtensionsKt.visible(image);
        if (shouldLoadImage) {
            loadImage(
                    talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getMerchantId(),
                    image,
                    imageMd5,
                    () -> applyForegroundLight());
        }
    }

    private void applyForegroundLight() {
        foregroundAlpha.setBackgroundColor(ThemeResources.getAlpha60());
    }
}
