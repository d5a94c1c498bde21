/*
 * Concrete binding for back_office_card that copies a CardItem's image id, alpha, badge visibility
 * and name into the views. Setting the item or invalidating marks bits in mDirtyFlags under the
 * object lock and requests a rebind. executeBindings later takes and clears those bits in one step
 * and, when either bit is set, reads the item once and pushes all four values to the views. Bit 0
 * stands for a new cardItem and bit 1 for a full invalidate.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class BackOfficeCardBindingImpl extends BackOfficeCardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public BackOfficeCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and returns an array of 4 views, indexed as the
        // private constructor expects.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * The array order is fixed by the layout: index 0 is the root RelativeLayout, 1 the badge, 2
     * the image and 3 the label.
     */
    private BackOfficeCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.cardImage.setTag(null);
        this.cardBadge.setTag(null);
        this.cardLabel.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 1 and replaces any pending bits; because executeBindings tests the
                // mask 0x3, this still forces every view to be rewritten.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1: cardItem
        if (1 == variableId) {
            setCardItem((CardItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCardItem(@Nullable CardItem CardItem) {
        this.cardItem = CardItem;
        synchronized(this) {
            // Bit 0 is ORed in so that a pending full invalidate is not lost;
            // notifyPropertyChanged(1) uses the same id that setVariable matches.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are copied and cleared under the lock, so a setter that runs during
            // binding marks fresh bits for the next pass instead of having them wiped.
            mDirtyFlags = 0;
        }
        float cardItemCardAlpha = 0f;
        int cardItemImageId = 0;
        java.lang.Integer cardItemLockVisibility = null;
        java.lang.String cardItemCardName = null;
        CardItem cardItem = this.cardItem;
        int boxingViewVisibility = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null item the defaults stay: image id 0 and alpha 0. The null visibility
                // is turned into 0 by safeUnbox, which is the value of View.VISIBLE, so the badge
                // shows.
                if (cardItem != null) {
                    // read cardItem.imageId
                    cardItemImageId = cardItem.getImageId();
                    // read cardItem.cardAlpha
                    cardItemCardAlpha = cardItem.getCardAlpha();
                    // read cardItem.lockVisibility
                    cardItemLockVisibility = cardItem.getLockVisibility();
                    // read cardItem.cardName
                    cardItemCardName = cardItem.getCardName();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(cardItem.lockVisibility)
                boxingViewVisibility = androidx.databinding.ViewDataBinding.safeUnbox(cardItemLockVisibility);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ImageBindings.loadImage(this.cardImage, cardItemImageId);
            this.cardBadge.setVisibility(boxingViewVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cardLabel, cardItemCardName);
            // View.setAlpha exists only from API 11, so builds below that skip setting the alpha
            // on the image and label.
            if(getBuildSdkInt() >= 11) {
                this.cardImage.setAlpha(cardItemCardAlpha);
                this.cardLabel.setAlpha(cardItemCardAlpha);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cardItem
        flag 1 (0x2L): null
    flag mapping end*/
}
