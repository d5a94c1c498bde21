package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.giftcards.GiftCardEntryDataView;

/**
 * Setting row for one entry mode. The mode's ordinal is passed to DataItem, so reordering
 * EntryMode changes that value.
 */
public class GiftCardActionCell extends DataItem {
    public EntryMode actionType;

    public GiftCardActionCell(EntryMode actionType,
                              UiEnums.ThemeMode colorScheme) {
        super(actionType.ordinal(),
                R.layout.gift_card_action_cell,
                GiftCardEntryDataView.class,
                colorScheme);
        this.actionType = actionType;
    }
}
