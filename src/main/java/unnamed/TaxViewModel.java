/*
 * Holds one tax while it is edited, and creates, updates or removes it on the server. The toGo
 * flag chooses whether the enable and per-category calls work on the dine-in or the to-go
 * settings, so callers set it before using them. Per-category settings act as overrides of the
 * tax-level flag: a live setting is kept where a category differs from that flag, and a setting
 * that is no longer needed is marked deleted instead of removed from its list. Server calls post
 * FlagHolder(true) before and FlagHolder(false) after. On success they post a MessageEvent and
 * dismiss the dialog; on failure they post error dialog parameters.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.model.tax.TaxSetting;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaxViewModel extends AndroidViewModel {
    private Tax tax;

    /**
     * True when the model made its own Tax because none was given; saveTax uses it to choose
     * between create and update.
     */
    private boolean newTax;
    /**
     * Set for new taxes and by setTaxOption and setTaxRate; only setDirty clears it.
     */
    private boolean dirty;
    private boolean inclusiveByDefault;
    /**
     * Chooses the to-go flag and settings list over the dine-in ones for setTaxEnabled,
     * setCategoryTaxEnabled and isTaxEnabledFor.
     */
    private boolean toGo;

    public enum TaxScope {
        DineIn,
        ToGo,
        Keypad
    }
    public enum TaxOption {
        Applied,
        Inclusive,
        AppliedFlat,
        /**
         * Unknown is never added to taxOptions and has no branch in setTaxOption.
         */
        Unknown
    }

    private ArrayList<TaxOption> taxOptions;

    public TaxViewModel(@NonNull Application application, Tax tax) {
        super(application);

        this.tax = tax;

        init();
    }

    public void init() {
        if (tax == null) {
            newTax = true;
            tax = new Tax();
            tax.setTaxRate(BigDecimal.ZERO);
            tax.setIsEnabled(true);
            tax.setIsEnabledOnToGo(true);
            tax.setTaxType(Tax.TaxType.Percent.ordinal());
            // A new tax starts inclusive only in the EU region, matching inclusiveByDefault.
            tax.setIsInclusive(AppData.getRegion() == AppData.Region.EU);
            dirty = true;
        } else {
            newTax = false;
        }

        taxOptions = new ArrayList<>();
        taxOptions.add(TaxOption.Applied);
        taxOptions.add(TaxOption.Inclusive);
        taxOptions.add(TaxOption.AppliedFlat);

        inclusiveByDefault = AppData.getRegion() == AppData.Region.EU;
        // This overrides the assignment above, so after init dirty simply mirrors newTax.
        dirty = newTax;
    }

    public Tax getTax() {
        return tax;
    }

    public boolean isNew() {
        return newTax;
    }

    public boolean isInclusiveByDefault() {
        return inclusiveByDefault;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isToGo() {
        return toGo;
    }

    public void setToGo(boolean toGo) {
        this.toGo = toGo;
    }

    public ArrayList<MenuCategory> getMenuCategories() {
        return talnorio.getInstance().getMenuRegistry().getMenu().getCategories();
    }

    public TaxOption getTaxOption() {
        // A flat-rate tax marked inclusive is reported as Inclusive, so choosing that option again
        // switches the tax to a percent type.
        if (tax.getTaxType() == Tax.TaxType.Percent.ordinal()) {
            return tax.isInclusive() ? TaxOption.Inclusive : TaxOption.Applied;
        } else {
            if (tax.isInclusive()) {
                Logger.debug("Warning: Inclusive flat rate is not supported");
                return TaxOption.Inclusive;
            }

            return TaxOption.AppliedFlat;
        }
    }

    public void setTaxOption(TaxOption option) {
        switch (option) {
            case Applied:
                tax.setIsInclusive(false);
                tax.setTaxType(Tax.TaxType.Percent.ordinal());
                break;
            case Inclusive:
                tax.setIsInclusive(true);
                tax.setTaxType(Tax.TaxType.Percent.ordinal());
                break;
            case AppliedFlat:
                tax.setIsInclusive(false);
                tax.setTaxType(Tax.TaxType.FlatRate.ordinal());
                break;
            default:
                Logger.debug("Tax option " + option + " not supported");
        }

        // Set even when the option is unsupported and nothing changed.
        dirty = true;
    }

    public ArrayList<TaxOption> getTaxOptions() {
        return taxOptions;
    }

    private boolean isOverride(TaxSetting ts) {
        // A setting counts only while it is not deleted and its flag differs from the tax-level
        // flag; a setting equal to the default is ignored.
        return !ts.isDeleted() && ts.isEnabled() != tax.isEnabled();
    }

    private boolean isToGoOverride(TaxSetting ts) {
        return !ts.isDeleted() && ts.isEnabled() != tax.isEnabledOnToGo();
    }

    /**
     * With the tax off, the result is the count of live settings that switch it on. With the tax
     * on, it is the menu category count minus the live settings that switch it off. Example: 10
     * categories, tax on, 3 switched off gives 7; tax off with 3 switched on gives 3.
     */
    public int countUntaxedCategories(boolean toGo) {
        if (toGo) {
            Collection overridden = CollectionUtils.select(tax.getCategoryToGoTaxSettings(), ts -> isToGoOverride(ts));
            if (!tax.isEnabledOnToGo()) {
                return overridden.size();
            }
            return getMenuCategories().size() - overridden.size();
        } else {
            Collection overridden = CollectionUtils.select(tax.getCategoryTaxSettings(), ts -> isOverride(ts));
            if (!tax.isEnabled()) {
                return overridden.size();
            }
            return getMenuCategories().size() - overridden.size();
        }
    }

    public boolean isAppliedToKeypad() {
        return talnorio.getInstance().getAppComponent().getMerchantData().isTaxAppliedToKeyPadItems(tax.getId());
    }

    public void setAppliedToKeypad(boolean applied) {
        // Returns early when nothing would change, so no setting is queued.
        if (applied == isAppliedToKeypad())
            return;

        List<String> changed = talnorio.getInstance().getAppComponent().getMerchantData().applyTaxToKeyPadItems(tax.getId(), applied);

        StringBuilder keypadItems = new StringBuilder();
        // Joins the returned strings with commas, so ["a","b"] becomes "a,b".
        for (String val : changed) {
            if (keypadItems.length() > 0) {
                keypadItems.append(",");
            }
            keypadItems.append(val);
        }

        AppSetting setting = new AppSetting("keyPadTaxes", keypadItems.toString(), true);
        AppSettingApi.queueEditSetting("general", setting);
    }

    public void updateTax(final SizedDialogFragment fragment) {
        EventBus.getDefault().post(new FlagHolder(true));
        // The keypad change is queued before the server call is sent.
        setAppliedToKeypad(false);

        // Sends TaxApi.deleteTax. A confirmed response posts a MessageEvent and closes the dialog;
        // a rejected one shows the server's alert.
        TaxApi.deleteTax(tax, new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                EventBus.getDefault().post(new FlagHolder(false));
                if(response.isSuccessful()) {
                    BaseResponse addTaxResponse = response.body();
                    if (addTaxResponse.isResponseOK()) {
                        EventBus.getDefault().post(new MessageEvent());
                        fragment.dismiss();
                    } else {
                        addTaxResponse.showAlert();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                EventBus.getDefault().post(new FlagHolder(false));
                EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.FailToSaveTaxMessage)));
            }
        });
    }

    public void saveTax(final SizedDialogFragment fragment) {
        // The choice rests on newTax, not on whether the tax has an id.
        if (newTax) {
            createTax(fragment);
        } else {
            updateExistingTax(fragment);
        }
    }

    private void createTax(final SizedDialogFragment fragment) {
        EventBus.getDefault().post(new FlagHolder(true));

        TaxApi.addTax(tax, new Callback<TaxListResponse>() {
            @Override
            public void onResponse(Call<TaxListResponse> call, Response<TaxListResponse> response) {
                EventBus.getDefault().post(new FlagHolder(false));
                if(response.isSuccessful()) {
                    TaxListResponse addTaxResponse = response.body();
                    if (addTaxResponse.isResponseOK()) {
                        EventBus.getDefault().post(new MessageEvent());
                        fragment.dismiss();
                    } else {
                        addTaxResponse.showAlert();
                    }
                }
            }

            @Override
            public void onFailure(Call<TaxListResponse> call, Throwable t) {
                EventBus.getDefault().post(new FlagHolder(false));
                EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.FailToSaveTaxMessage)));
            }
        });
    }

    private void updateExistingTax(final SizedDialogFragment fragment) {
        EventBus.getDefault().post(new FlagHolder(true));

        TaxApi.updateTax(tax, new Callback<TaxListResponse>() {
            @Override
            public void onResponse(Call<TaxListResponse> call, Response<TaxListResponse> response) {
                EventBus.getDefault().post(new FlagHolder(false));
                if(response.isSuccessful()) {
                    TaxListResponse addTaxResponse = response.body();
                    if (addTaxResponse.isResponseOK()) {
                        // After a confirmed update, products are brought in line locally. For the
                        // default sales tax, each product's salesTax flag follows its category's
                        // dine-in setting; otherwise every product-level setting for this tax is
                        // dropped.
                        for (MenuCategory category : getMenuCategories()) {
                            for (Product product : category.getProducts()) {
                                if (tax.isDefaultSalesTax()) {
                                    product.setSalesTax(tax.isTaxEnabledForCategoryId(category.getCategoryId()));
                                } else {
                                    product.setTaxSettings(new ArrayList<>(CollectionUtils.select(product.getTaxSettings(), pts -> isDifferentTax(pts))));
                                }
                            }

                        }

                        EventBus.getDefault().post(new MessageEvent());
                        fragment.dismiss();
                    } else {
                        addTaxResponse.showAlert();
                    }
                }
            }

            private boolean isDifferentTax(TaxSetting taxSetting) {
                // compareTo compares the id values, so two equal ids held in separate objects
                // still match.
                return taxSetting.getTaxId().compareTo(tax.getId()) != 0;
            }

            @Override
            public void onFailure(Call<TaxListResponse> call, Throwable t) {
                EventBus.getDefault().post(new FlagHolder(false));
                EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.FailToSaveTaxMessage)));
            }
        });
    }

    public void setTaxEnabled(boolean en) {
        if (toGo) {
            tax.setIsEnabledOnToGo(en);
        } else {
            tax.setIsEnabled(en);
        }

        // The tax-level flag changes first, so every call below sees the requested value equal to
        // the new default. Existing overrides are therefore marked deleted, and every category
        // follows the new default.
        for (MenuCategory category : getMenuCategories()) {
            setCategoryTaxEnabled(category.getCategoryId(), en);
        }
    }

    public void setCategoryTaxEnabled(Long categoryId, boolean enabled) {
        TaxSetting ts = tax.getTaxSettingForCategoryId(categoryId, toGo);
        ArrayList<TaxSetting> categoryTaxSettings = toGo ? tax.getCategoryToGoTaxSettings() : tax.getCategoryTaxSettings();
        boolean taxEnabled = toGo ? tax.isEnabledOnToGo() : tax.isEnabled();
        boolean isKeypad = categoryId == MenuCategory.KEYPAD_CATEGORY_ID;

        // A category that differs from the default needs a live override, so an existing setting
        // is reused or revived, or a new one is added.
        if (taxEnabled != enabled) {
            if (ts == null) {
                ts = new TaxSetting();
                ts.setCategoryId(categoryId);
                categoryTaxSettings.add(ts);
            }
            ts.setIsEnabled(enabled);
            ts.setIsDeleted(false);
        } else {
            // Matching the default needs no override, so an existing one is marked deleted; the
            // keypad category instead gets an enabled setting added when it has none.
            if (ts != null) {
                ts.setIsDeleted(true);
            } else if (isKeypad) {
                ts = new TaxSetting();
                ts.setCategoryId(MenuCategory.KEYPAD_CATEGORY_ID);
                ts.setIsEnabled(true);
                categoryTaxSettings.add(ts);
            }
        }
    }

    public boolean isTaxEnabledFor(Long categoryId) {
        // A null category asks for the tax-level flag of the current scope.
        if (categoryId == null) {
            return isToGo() ? getTax().isEnabledOnToGo() : getTax().isEnabled();
        }

        return isToGo() ? getTax().isToGoTaxEnabledForCategoryId(categoryId) : getTax().isTaxEnabledForCategoryId(categoryId);
    }

    public void setTaxRate(BigDecimal taxRate) {
        // An equal rate is ignored, so the model does not become dirty without a change.
        if (BigDecimalKt.equalTo(taxRate, getTax().getTaxRate()))
            return;
        setDirty(true);
        getTax().setTaxRate(taxRate);
    }
}
