/*
 * Builds the rows of a settings screen from merchant settings, in five sections: register
 * (general), orders, payment, signature and tips, and receipt. Each build method fills a new list
 * of DataItem rows, puts a TextHeaderData header on a new SettingsSection, and returns it. The
 * get…Name and get…Description helpers turn enum, flag or amount settings into the summary text
 * shown in a row. Which rows appear depends on feature flags, tier, store type, region, card
 * reader and the PaymentGateway singleton's abilities, all read at call time, so a section only
 * reflects the state of the moment it was built and must be rebuilt to show a changed setting.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.merchant.MerchantData
import com.talnorio.androidclient.model.merchant.TerminalId
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway
import com.talnorio.androidclient.talnorio

/**
 * Holds the context used for most string lookups and the merchant settings that every build method
 * reads; nothing is cached between calls, so each call reads merchantData again.
 */
abstract class SettingsSectionBuilder(private val context: Context, private val merchantData: MerchantData) {


    /**
     * Rows appear in a fixed order: default view, device name, font size, custom item switch,
     * timeout, barcode. The first argument of every row is a GeneralSettingKey ordinal used as the
     * row id, so reordering that enum changes the ids of all rows in every section.
     */
    fun buildGeneralSection(): SettingsSection {
        val items = java.util.ArrayList<DataItem>()

        items.add(TitleDescriptionData(GeneralSettingKey.DefaultView.ordinal, context.getString(R.string.DefaultView), getDefaultViewName(), UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight))
        items.add(TitleDescriptionData(GeneralSettingKey.DeviceName.ordinal, context.getString(R.string.DeviceName), merchantData.deviceName, UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight))
        items.add(TitleDescriptionData(GeneralSettingKey.MenuFontSize.ordinal, context.getString(R.string.FontSize), getMenuFontSizeName(), UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight))
        items.add(SwitchData(GeneralSettingKey.ShowCustomItem.ordinal, context.getString(R.string.ShowCustomItem), merchantData.isShowCustomItemInMenu, UiEnums.ThemeMode.LightHighlight))
        items.add(TitleDescriptionData(GeneralSettingKey.TimeoutInSeconds.ordinal, context.getString(R.string.Timeout), merchantData.timeoutDisplay, UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight))

        // The barcode row has no summary text, only a chevron.
        items.add(TitleDescriptionData(GeneralSettingKey.Barcode.ordinal, context.getString(R.string.Barcode), "", UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight))

        val section = SettingsSection()
        // Every section header in this class uses id 0 and the LightAccent theme; only the title
        // differs.
        section.header = TextHeaderData(0, context.getString(R.string.Register), UiEnums.ThemeMode.LightAccent)
        section.items = items
        return section
    }

    /**
     * Joins the app view and the register view with " - ". For example, Register plus Categories
     * gives the localized "Register - Categories". A register view outside the three listed gives
     * an empty right part, such as "Dashboard - ". Strings here come from the talnorio application
     * instance, not from the passed context.
     */
    fun getDefaultViewName(): String{
        // Every AppViewSetting value is listed with no else branch, so a new value has to be
        // handled here before this compiles.
        val appView = when(merchantData.defaultAppView){
            MerchantData.AppViewSetting.Dashboard-> talnorio.getInstance().getString(R.string.Dashboard)
            MerchantData.AppViewSetting.Register-> talnorio.getInstance().getString(R.string.Register)
            MerchantData.AppViewSetting.TableLayout-> talnorio.getInstance().getString(R.string.TableLayout)
            MerchantData.AppViewSetting.Orders-> talnorio.getInstance().getString(R.string.Orders)
        }

        val registerView = when(merchantData.defaultRegisterView){
            MerchantData.RegisterViewSetting.Products-> talnorio.getInstance().getString(R.string.Products)
            MerchantData.RegisterViewSetting.Categories->talnorio.getInstance().getString(R.string.Categories)
            MerchantData.RegisterViewSetting.Tags->talnorio.getInstance().getString(R.string.Tags)
            else->""
        }
        return "$appView - $registerView"
    }

    /**
     * Any size other than Large or Medium, including one not listed, shows the Small text.
     */
    fun getMenuFontSizeName(): String{

        return when (merchantData.menuFontSize){
            MerchantData.MenuFontSize.Large-> talnorio.getInstance().getString(R.string.Large)
            MerchantData.MenuFontSize.Medium-> talnorio.getInstance().getString(R.string.Medium)
            MerchantData.MenuFontSize.Small-> talnorio.getInstance().getString(R.string.Small)
            else-> talnorio.getInstance().getString(R.string.Small)
        }
    }

    /**
     * Rows are added in order, and several depend on store type, feature flags, tier and currency,
     * so the row count changes from merchant to merchant.
     */
    fun buildOrdersSection(): SettingsSection {
        val items = ArrayList<DataItem>()

        // The sequential order number and coursing rows need a store that is not retail and is a
        // restaurant; both checks must pass.
        if (!merchantData.merchantStoreInfo().isRetail) {
            if (merchantData.merchantStoreInfo().isRestaurant) {
                items.add(SwitchData(GeneralSettingKey.AddSequentialOrderNumber.ordinal, context.getString(R.string.SequentialOrderNumber), merchantData.isAddSequentialOrderNumber, UiEnums.ThemeMode.LightHighlight))

                // This flag is read from the application component's merchant data, not from the
                // merchantData passed to the constructor, so the coursing row follows that object.
                if (talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("RESTAURANT_PREMIUM")) {
                    items.add(
                            TitleDescriptionData(
                                    GeneralSettingKey.Coursing.ordinal,
                                    context.getString(R.string.Coursing),
                                    "",
                                    UiEnums.ChevronStyle.Chevron,
                                    UiEnums.ThemeMode.LightHighlight
                            )
                    )
                }
            }
        }

        // BASIC_PRODUCTS gates four rows together: bundles, modifiers, the discount limit field
        // and the low quantity warning.
        if(merchantData.isFeatureEnabled("BASIC_PRODUCTS"))
        {
            items.add(TitleDescriptionData(GeneralSettingKey.BundleAndAssembly.ordinal, context.getString(R.string.BundleAndAssembly), "", UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight))
            items.add(TitleDescriptionData(GeneralSettingKey.Modifiers.ordinal, context.getString(R.string.Modifiers), "", UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight))

            // An editable numeric field. Its starting value is the application component's
            // discount limit converted to BigDecimal; toItem turns it into a row of the list.
            val discountViewData = CustomEditTextViewData(
                    AmountType.Numeric,
                    GeneralSettingKey.TotalDiscountLimitPerOrder.ordinal,
                    context.getString(R.string.TotalDiscountLimitPerOrder),
                    talnorio.getInstance().appComponent.merchantData.totalDiscountLimitPerOrder.toBigDecimal()
            )

            items.add(discountViewData.toItem())

            // The WarnLowQuantity row is bound to isWarnOnZeroQuantity.
            items.add(SwitchData(GeneralSettingKey.WarnLowQuantity.ordinal, context.getString(R.string.LowInventoryWarning), merchantData.isWarnOnZeroQuantity, UiEnums.ThemeMode.LightHighlight))
        }

        items.add(SwitchData(GeneralSettingKey.LogoutAfterTransactionComplete.ordinal, context.getString(R.string.LogoutAfterTransComplete), merchantData.isLogoutAfterTransactionComplete, UiEnums.ThemeMode.LightHighlight))

        // The void-on-printed and clock-out rows appear only when minimumTierLevel(Standard)
        // returns true.
        if(merchantData.minimumTierLevel(MerchantData.TierType.Standard))
        {
            items.add(SwitchData(GeneralSettingKey.VoidOnPrintedItems.ordinal, context.getString(R.string.VoidOnPrintedItems), merchantData.isVoidOnPrintedItems, UiEnums.ThemeMode.LightHighlight))

            // The clock-out check on open orders is added only for restaurants, inside the tier
            // check.
            if(merchantData.merchantStoreInfo().isRestaurant)
            {
                items.add(SwitchData(GeneralSettingKey.ClockOutOpenOrderCheck.ordinal, context.getString(R.string.NoClockoutWithOpenOrder), merchantData.isClockOutOpenOrderCheck, UiEnums.ThemeMode.LightHighlight))
            }
        }

        // Cash rounding is offered for any currency code except "USD". For example, "CAD" shows
        // the switch and "USD" hides it.
        if(CurrencyFormatter.getCurrencyCode() != "USD")
        {
            items.add(SwitchData(GeneralSettingKey.CashRounding.ordinal, context.getString(R.string.CashRounding), merchantData.isCashRounding, UiEnums.ThemeMode.LightHighlight))
        }

        val section = SettingsSection()
        section.header = TextHeaderData(0, context.getString(R.string.Orders), UiEnums.ThemeMode.LightAccent)
        section.items = items
        return section
    }

    /**
     * Rows are terminal id (when the gateway supports it), card reader and default payment type,
     * then pre-auth and house account when their conditions hold.
     */
    fun buildPaymentSection(): SettingsSection
    {
        val items = java.util.ArrayList<DataItem>()

        // The terminal id row exists only when the current gateway reports TerminalId support.
        if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.TerminalId)) {
            val terminalId = TerminalId.terminalId

            var terminalIdDisplay = terminalId
            // isEmpty is true for null as well as "", so the value reaching the !! below is either
            // a non-empty id or the Unassigned text.
            if (TextUtils.isEmpty(terminalId)) {
                terminalIdDisplay = context.getString(R.string.Unassigned)
            }

            items.add(TitleDescriptionData(
                    GeneralSettingKey.TerminalId.ordinal,
                    context.getString(R.string.TerminalId),
                    terminalIdDisplay!!,
                UiEnums.ChevronStyle.Chevron,
                UiEnums.ThemeMode.LightHighlight
            ))
        }

        // A null card reader shows as blank text rather than failing.
        items.add(TitleDescriptionData(
            GeneralSettingKey.CardReader.ordinal,
            context.getString(R.string.CardReader),
            merchantData.cardReader ?: "",
            UiEnums.ChevronStyle.Chevron,
            UiEnums.ThemeMode.LightHighlight
        ))

        items.add(TitleDescriptionData(
            GeneralSettingKey.DefaultPaymentType.ordinal,
            context.getString(R.string.DefaultPaymentType),
            getDefaultTenderTypeName(),
            UiEnums.ChevronStyle.Chevron,
            UiEnums.ThemeMode.LightHighlight
        ))

        // The pre-auth row needs both the PREAUTH feature and a gateway that supports pre-auth on
        // either the server or the client.
        if (merchantData.isFeatureEnabled("PREAUTH")) {
            if ((PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.ServerPreAuth)
                    || PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.ClientPreAuth))) {

                items.add(TitleDescriptionData(
                        GeneralSettingKey.PreAuthorization.ordinal,
                        context.getString(R.string.PreAuthorization),
                        getPreAuthDescription(),
                    UiEnums.ChevronStyle.Chevron,
                        UiEnums.ThemeMode.LightHighlight))
            }
        }

        // The house account row shows only with the CUSTOMERS feature and has no summary text.
        if (merchantData.isFeatureEnabled("CUSTOMERS")) {
            items.add(TitleDescriptionData(
                    GeneralSettingKey.HouseAccount.ordinal,
                    context.getString(R.string.HouseAccount),
                    "",
                    UiEnums.ChevronStyle.Chevron,
                    UiEnums.ThemeMode.LightHighlight
            ))
        }

        val section = SettingsSection()
        section.header = TextHeaderData(0, context.getString(R.string.Payment), UiEnums.ThemeMode.LightAccent)
        section.items = items
        return section
    }

    /**
     * Gives three possible texts: Off when pre-auth is disabled; the DefaultAmount text with the
     * currency-formatted preAuthDefaultAmount when cards are validated; otherwise On.
     */
    fun getPreAuthDescription(): String {
        if (!merchantData.isPreAuthEnabled) {
            return context.getString(R.string.Off)
        }

        return if (merchantData.isPreAuthValidateCard) {
            context.getString(R.string.DefaultAmount, CurrencyFormatter.formatCurrency(merchantData.preAuthDefaultAmount))
        } else context.getString(R.string.On)
    }

    /**
     * Credit and any tender type not listed both show the CreditDebit text.
     */
    fun getDefaultTenderTypeName(): String {
        return when (merchantData.defaultTenderType) {
            OrderPaymentState.TenderType.Cash -> context.getString(R.string.Cash)
            OrderPaymentState.TenderType.Check -> context.getString(R.string.Check)
            OrderPaymentState.TenderType.GiftCard -> context.getString(R.string.GiftCard)
            OrderPaymentState.TenderType.Other -> context.getString(R.string.Other)
            OrderPaymentState.TenderType.Credit -> context.getString(R.string.CreditDebit)
            else -> {
                context.getString(R.string.CreditDebit)
            }
        }
    }

    /**
     * Signature rows come first, then tip rows, and each group has its own conditions.
     */
    fun buildSignatureAndTipsSection(): SettingsSection
    {
        val items = java.util.ArrayList<DataItem>()

        // Signature rows need the NA region and a card reader that is neither Ingenico
        // semi-integrated nor unintegrated.
        if (AppData.getRegion() == AppData.Region.NA && !merchantData.isCardReaderIngenicoSemi && !merchantData.isCardReaderUnintegrated) {
            items.add(TitleDescriptionData(
                    GeneralSettingKey.CustomerSignature.ordinal,
                    context.getString(R.string.CustomerSignature),
                    getSignatureTypeName(),
                UiEnums.ChevronStyle.Chevron,
                UiEnums.ThemeMode.LightHighlight
            ))

            // Skip Signature shows the formatted threshold amount while
            // skipSignatureOnSmallOrders() is true, otherwise Off.
            items.add(TitleDescriptionData(
                    GeneralSettingKey.SkipSignature.ordinal,
                    context.getString(R.string.SkipSignature),
                    if (merchantData.skipSignatureOnSmallOrders())
                        CurrencyFormatter.formatCurrency(merchantData.skipSignatureAmount)
                    else context.getString(R.string.Off),
                UiEnums.ChevronStyle.Chevron,
                UiEnums.ThemeMode.LightHighlight
            ))
        }

        val gateway = PaymentGateway.getInstance()
        // When the gateway reports no tips, every tip row below is left out, including the
        // declare-tips switch.
        if(!gateway.isNoTip)
        {
            // Tips withheld is entered as a percent, starting from merchantData.tipsWithheld.
            val tipsWithheldViewData = CustomEditTextViewData(
                    AmountType.Percent,
                    GeneralSettingKey.TipsWithheld.ordinal,
                    context.getString(R.string.TipsWithheld),
                    merchantData.tipsWithheld
            )

            items.add(tipsWithheldViewData.toItem())

            // Suggested tip rows are skipped for an unintegrated card reader.
            if (!merchantData.isCardReaderUnintegrated) {
                // With custom tip amounts, one row summarizes the list; otherwise a single switch
                // is chosen by the gateway tip type.
                if(PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.CustomTipAmounts))
                {
                    items.add(TitleDescriptionData(
                            GeneralSettingKey.SuggestedTips.ordinal,
                            context.getString(R.string.SuggestedTipAmounts),
                            getTipSuggestionsDescription(),
                        UiEnums.ChevronStyle.Chevron,
                        UiEnums.ThemeMode.LightHighlight
                    ))
                }
                else{
                    // PostProcessAdjust and the else branch do the same thing: sign-on-device
                    // gives ShowSuggestedTips bound to isShowSignOnDeviceTips, and anything else
                    // gives PrintSuggestedTips bound to isPrintSuggestedTips. PreProcess and
                    // OnReader give the Show switch whatever the signature type.
                    when (PaymentGateway.getInstance().gatewayTipType()) {
                        PaymentGateway.GatewayTipType.PostProcessAdjust -> {
                            if(merchantData.isSignatureTypeSignOnDevice)
                            {
                                items.add(SwitchData(GeneralSettingKey.ShowSuggestedTips.ordinal, context.getString(R.string.ShowSuggestedTips), merchantData.isShowSignOnDeviceTips, UiEnums.ThemeMode.LightHighlight))
                            }
                            else{
                                items.add(SwitchData(GeneralSettingKey.PrintSuggestedTips.ordinal, context.getString(R.string.PrintSuggestedTips), merchantData.isPrintSuggestedTips, UiEnums.ThemeMode.LightHighlight))
                            }
                        }
                        PaymentGateway.GatewayTipType.PreProcess -> {
                            items.add(SwitchData(GeneralSettingKey.ShowSuggestedTips.ordinal, context.getString(R.string.ShowSuggestedTips), merchantData.isShowSignOnDeviceTips, UiEnums.ThemeMode.LightHighlight))
                        }
                        PaymentGateway.GatewayTipType.OnReader -> {
                            items.add(SwitchData(GeneralSettingKey.ShowSuggestedTips.ordinal, context.getString(R.string.ShowSuggestedTips), merchantData.isShowSignOnDeviceTips, UiEnums.ThemeMode.LightHighlight))
                        }
                        else -> {
                            if(merchantData.isSignatureTypeSignOnDevice)
                            {
                                items.add(SwitchData(GeneralSettingKey.ShowSuggestedTips.ordinal, context.getString(R.string.ShowSuggestedTips), merchantData.isShowSignOnDeviceTips, UiEnums.ThemeMode.LightHighlight))
                            }
                            else{
                                items.add(SwitchData(GeneralSettingKey.PrintSuggestedTips.ordinal, context.getString(R.string.PrintSuggestedTips), merchantData.isPrintSuggestedTips, UiEnums.ThemeMode.LightHighlight))
                            }
                        }
                    }
                }
            }

            // Declare tips at clock-out needs a restaurant store with the EMPLOYEES feature, and
            // it still sits inside the tip check.
            if(merchantData.merchantStoreInfo().isRestaurant && merchantData.isFeatureEnabled("EMPLOYEES"))
            {
                items.add(
                    SwitchData(GeneralSettingKey.DeclareTipsOnClockOut.ordinal,
                    context.getString(R.string.DeclareTipsSetting),
                    merchantData.isDeclareTipsOnClockOut,
                    UiEnums.ThemeMode.LightHighlight
                ))
            }
        }


        val section = SettingsSection()
        section.header = TextHeaderData(0, context.getString(R.string.SignatureAndTips), UiEnums.ThemeMode.LightAccent)
        section.items = items
        return section
    }

    /**
     * Any signature type not listed shows the one-copy paper text.
     */
    fun getSignatureTypeName(): String{
        return when (merchantData.signatureType) {
            MerchantData.SignatureType.SignOnDevice-> context.getString(R.string.SignOnDevice)

            MerchantData.SignatureType.SignOnPaperPrintTwoCopies-> context.getString(R.string.SignOnPaperPrintTwoCopies)

            MerchantData.SignatureType.SignOnPaperPrintOneCopy-> context.getString(R.string.SignOnPaperPrintOneCopy)

            else-> context.getString(R.string.SignOnPaperPrintOneCopy)
        }
    }

    /**
     * First decides whether suggestions are on. With sign-on-device it uses the show flag.
     * Otherwise it uses the print flag when the gateway adjusts tips after processing, and the
     * show flag when it does not. When on, it lists each tip amount; when off, it gives Off.
     */
    fun getTipSuggestionsDescription(): String{
        val description = StringBuilder()

        var isEnabled = false

        if(!merchantData.isSignatureTypeSignOnDevice) {
            val gateway = PaymentGateway.getInstance()
            if (gateway.isPostProcessAdjustTip) {
                isEnabled = merchantData.isPrintSuggestedTips
            }
            else{
                isEnabled = merchantData.isShowSignOnDeviceTips
            }
        }
        else{
            isEnabled = merchantData.isShowSignOnDeviceTips
        }

        // If suggestions are on but tipAmounts is empty, the loop adds nothing and the result is
        // an empty string, not Off.
        if(isEnabled)
        {
            // The separator starts empty so the first amount has no leading comma; for three
            // amounts the result is A, B, C.
            var separator = ""
            for (i in 0 until merchantData.tipAmounts.size) {

                val item = merchantData.tipAmounts[i]
                // Cash amounts are formatted as currency and Percent amounts as percents. A tip
                // type matching neither adds no text, but the separator is still set.
                when (merchantData.tipType){
                    MerchantData.TipType.Cash -> {
                        description.append(separator).append(CurrencyFormatter.formatCurrency(item))
                    }
                    MerchantData.TipType.Percent-> {
                        description.append(separator).append(NumberFormatter.formatPercent(item))
                    }
                }

                separator = ", "
            }
        }
        else{
            description.append(context.getString(R.string.Off))
        }

        return description.toString()
    }

    /**
     * Item details and collapse-taxes rows are present for every merchant; customer info and tip
     * line depend on conditions, and the receipt options row comes last.
     */
    fun buildReceiptSection(): SettingsSection {
        val items = java.util.ArrayList<DataItem>()

        items.add(SwitchData(GeneralSettingKey.ShowItemDetailsOnReceipts.ordinal, context.getString(R.string.ShowItemDetailsPaymentReceipt), merchantData.isShowItemDetailsOnReceipts, UiEnums.ThemeMode.LightHighlight))
        // Customer contact info on receipts is offered only with the CUSTOMERS feature.
        if (merchantData.isFeatureEnabled("CUSTOMERS")) {
            items.add(SwitchData(GeneralSettingKey.ShowCustomerInfoOnReceipt.ordinal, context.getString(R.string.ShowCustomerContactInfo), merchantData.isPrintCustomerInfoOnReceipt, UiEnums.ThemeMode.LightHighlight))
        }
        items.add(SwitchData(GeneralSettingKey.CollapseTaxesOnReceipt.ordinal, context.getString(R.string.CollapseTaxes), merchantData.isCollapseTaxesOnReceipt, UiEnums.ThemeMode.LightHighlight))

        // The tip line row needs an integrated card reader and a gateway that adjusts tips after
        // processing.
        if (!merchantData.isCardReaderUnintegrated) {
            if(PaymentGateway.getInstance().isPostProcessAdjustTip)
            {
                items.add(SwitchData(GeneralSettingKey.TipLineOnCreditCardReceipt.ordinal,
                    context.getString(R.string.ShowTipLineCreditCardReceipt),
                    merchantData.isShowTipLineOnCreditCardReceipts,
                    UiEnums.ThemeMode.LightHighlight))
            }
        }

        items.add(
        TitleDescriptionData(GeneralSettingKey.ReceiptOptionsDisplay.ordinal,
            context.getString(R.string.ReceiptOptionsDisplay),
            getReceiptOptionsName(), UiEnums.ChevronStyle.Chevron,
            UiEnums.ThemeMode.LightHighlight))

        val section = SettingsSection()
        section.header = TextHeaderData(0, context.getString(R.string.Receipt), UiEnums.ThemeMode.LightAccent)
        section.items = items
        return section
    }

    /**
     * Any value other than AlwaysPrint or NeverPrint shows the PromptForOptions text.
     */
    fun getReceiptOptionsName(): String{
        return when (merchantData.receiptOptionsDisplay) {
            MerchantData.ReceiptOptionsDisplay.AlwaysPrint-> context.getString(R.string.AlwaysPrint)

            MerchantData.ReceiptOptionsDisplay.NeverPrint ->context.getString(R.string.NeverPrint)

            MerchantData.ReceiptOptionsDisplay.Prompt->context.getString(R.string.PromptForOptions)

            else-> context.getString(R.string.PromptForOptions)
        }
    }
}
