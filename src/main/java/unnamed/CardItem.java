/*
 * Describes one home-menu card. The constructor picks a localized title and a drawable resource
 * for the given menu type. It then sets the lock overlay's visibility and the card's opacity from
 * isLocked, which checks the merchant's feature flags. All values are fixed at construction, so a
 * card keeps its lock state until a new CardItem is made, even if a feature flag changes.
 * HomeMenuAdapter and ImageBindings feed the fields into a data-bound card layout.
 */
package unnamed;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;

public class CardItem {

    /**
     * Every constant has a case in the constructor's switch; a constant added without one leaves
     * cardName null and imageId 0.
     */
    public enum MenuItemType {

        Register,
        Orders,
        Tables,
        CashDrawer,
        Reports,
        BackOffice,
        Settlement,
        TipAdjust,
        Transactions,
        Timesheets,
        Customers,
        GiftCards,
        Menu,
        Inventory,
        Employees,
        MyProfile,
        Settings,
        Preferences,
        Help
    }

    @Expose
    @SerializedName("id")
    private MenuItemType id;

    @Expose
    @SerializedName("cardName")
    private String cardName;

    @Expose
    @SerializedName("imageId")
    private int imageId;

    /**
     * Holds View.VISIBLE or View.INVISIBLE; INVISIBLE hides the lock icon but keeps its layout
     * space.
     */
    @Expose
    @SerializedName("lockVisibility")
    private Integer lockVisibility;

    @Expose
    @SerializedName("cardAlpha")
    private float cardAlpha;

    public MenuItemType getId() {
        return id;
    }

    public String getCardName() {
        return cardName;
    }

    public int getImageId() {
        return imageId;
    }

    public Integer getLockVisibility() {
        return lockVisibility;
    }

    public float getCardAlpha() { return cardAlpha; }

    /**
     * A null menuItemType makes the switch throw NullPointerException after only id is set. Each
     * case reads its title through the application singleton, so the application must be
     * initialized before cards are built.
     */
    public CardItem(MenuItemType menuItemType){
        id = menuItemType;
        switch (menuItemType){
            case Register:
                cardName = talnorio.getInstance().getString(R.string.Register);
                imageId = R.drawable.register;
                break;
            case Orders:
                cardName = talnorio.getInstance().getString(R.string.Orders);
                imageId = R.drawable.orders;
                break;
            case BackOffice:
                cardName = talnorio.getInstance().getString(R.string.BackOffice);
                imageId = R.drawable.back_office;
                break;
            case Customers:
                cardName = talnorio.getInstance().getString(R.string.Customers);
                imageId = R.drawable.customers;
                break;
            case Inventory:
                cardName = talnorio.getInstance().getString(R.string.Inventory);
                imageId = R.drawable.inventory;
                break;
            case Employees:
                cardName = talnorio.getInstance().getString(R.string.Employees);
                imageId = R.drawable.employees;
                break;
            case Reports:
                cardName = talnorio.getInstance().getString(R.string.Reports);
                imageId = R.drawable.reports;
                break;
            case CashDrawer:
                cardName = talnorio.getInstance().getString(R.string.CashDrawer);
                imageId = R.drawable.cash_drawer;
                break;
            // Several types share artwork: MyProfile reuses the employees drawable, Preferences
            // the settings one, and TipAdjust and Transactions the settlement one.
            case MyProfile:
                cardName = talnorio.getInstance().getString(R.string.Profile);
                imageId = R.drawable.employees;
                break;
            case Settings:
                cardName = talnorio.getInstance().getString(R.string.Settings);
                imageId = R.drawable.settings;
                break;
            case Preferences:
                cardName = talnorio.getInstance().getString(R.string.Preferences);
                imageId = R.drawable.settings;
                break;
            case Tables:
                cardName = talnorio.getInstance().getString(R.string.Tables);
                imageId = R.drawable.tables;
                break;
            case Menu:
                cardName = talnorio.getInstance().getString(R.string.Menu);
                imageId = R.drawable.menu;
                break;
            case Help:
                cardName = talnorio.getInstance().getString(R.string.Help);
                imageId = R.drawable.help;
                break;
            case Settlement:
                cardName = talnorio.getInstance().getString(R.string.Settlement);
                imageId = R.drawable.settlement;
                break;
            case TipAdjust:
                cardName = talnorio.getInstance().getString(R.string.TipAdjust);
                imageId = R.drawable.settlement;
                break;
            case Transactions:
                cardName = talnorio.getInstance().getString(R.string.Transactions);
                imageId = R.drawable.settlement;
                break;
            case Timesheets:
                cardName = talnorio.getInstance().getString(R.string.TimeSheets);
                imageId = R.drawable.timesheets;
                break;
            case GiftCards:
                cardName = talnorio.getInstance().getString(R.string.GiftCard);
                imageId = R.drawable.gift_cards;
                break;
        }

        // This runs after the switch because isLocked reads id. For example, a GiftCards card for
        // a merchant without the "GIFTCARD" feature gets a visible lock and alpha 0.5, while an
        // unlocked card gets an invisible lock and full opacity.
        lockVisibility = isLocked() ? View.VISIBLE : View.INVISIBLE;
        cardAlpha = isLocked() ? 0.5f : 1.0f;
    }

    /**
     * Fetches the merchant data from the application component on each call and maps five menu
     * types to feature keys. A type is locked when its feature is not enabled, and every other
     * type is never locked.
     */
    public boolean isLocked() {
        MerchantData merchant = talnorio.getInstance().getAppComponent().getMerchantData();
        switch (getId()) {
            case CashDrawer:
                return !merchant.isFeatureEnabled("CASH_DRAWER");
            case Customers:
                return !merchant.isFeatureEnabled("CUSTOMERS");
            case GiftCards:
                return !merchant.isFeatureEnabled("GIFTCARD");
            // Inventory is gated by the "BASIC_PRODUCTS" key, not a key named after inventory.
            case Inventory:
                return !merchant.isFeatureEnabled("BASIC_PRODUCTS");
            case Employees:
                return !merchant.isFeatureEnabled("EMPLOYEES");
            default:
                return false;
        }
    }
}
