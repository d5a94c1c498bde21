/*
 * Names the general setting keys, from view and ordering options through card payment, tipping and
 * receipt choices.
 */
package unnamed

/**
 * Entry order sets each ordinal, so inserting or moving an entry changes the ordinal of every
 * later key.
 */
enum class GeneralSettingKey {
    DefaultView,
    DeviceName,
    MenuFontSize,
    ShowCustomItem,
    TimeoutInSeconds,
    Barcode,
    DefaultOrderType,
    AddSequentialOrderNumber,
    Coursing,
    BundleAndAssembly,
    Modifiers,
    TotalDiscountLimitPerOrder,
    WarnLowQuantity,
    LogoutAfterTransactionComplete,
    VoidOnPrintedItems,
    ClockOutOpenOrderCheck,
    CashRounding,
    TerminalId,
    CardReader,
    PreAuthorization,
    DefaultPaymentType,
    HouseAccount,
    ZipRequiredManualEntry,
    CustomerSignature,
    SkipSignature,
    SuggestedTips,
    ShowSuggestedTips,
    PrintSuggestedTips,
    DeclareTipsOnClockOut,
    TipsWithheld,
    ShowItemDetailsOnReceipts,
    ShowCustomerInfoOnReceipt,
    CollapseTaxesOnReceipt,
    TipLineOnCreditCardReceipt,
    ReceiptOptionsDisplay
}
