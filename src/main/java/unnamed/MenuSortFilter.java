/*
 * Immutable pair of a menu sort type and a menu filter type from MerchantData. Both are set once
 * in the constructor and exposed through getters, with no setters.
 */
package unnamed;

import com.talnorio.androidclient.model.merchant.MerchantData;

public class MenuSortFilter {
    private final MerchantData.MenuSortType sortType;
    private final MerchantData.MenuFilterType filterType;

    public MerchantData.MenuSortType getSortType() {
        return sortType;
    }

    public MerchantData.MenuFilterType getFilterType() {
        return filterType;
    }

    public MenuSortFilter(MerchantData.MenuSortType sortType, MerchantData.MenuFilterType filterType) {
        this.sortType = sortType;
        this.filterType = filterType;
    }
}
