/*
 * Lists card reader setting keys in blank-line groups: reader choices, pre-authorization and
 * signature options with timeouts, IP address, port and account fields, the CFD entries and
 * suggested tip options.
 */
package unnamed

enum class ReaderSettingKey {
    CardReaderiDynamo,
    CardReaderuDynamo,
    CardReaderPosMate,
    CardReaderiCMP,
    CardReaderiCMPNonEMV,
    CardReaderiPP,
    CardReaderDatecs,
    CardReaderMiura,
    CardReaderPoynt,
    CardReaderIngenicoSemi,
    CardReaderSumUp,
    CardReaderCarbon,
    CardReaderPayPal,
    CardReaderMobi,
    CardReaderUnintegrated,
    /**
     * Secondary reader keys follow the primary ones, and this entry reuses the payment reader
     * rather than naming a model.
     */
    SecondaryCardReaderUsePaymentReader,
    SecondaryCardReaderiDynamo,
    SecondaryCardReaderuDynamo,

    PreAuthEnabled,
    PreAuthValidateCard,
    SkipSignature,
    PreAuthDefaultAmount,
    SkipSignatureAmount,
    ReaderSleepTimeOut,
    ReaderPowerOffTimeOut,

    CardReaderIPAddress,
    CardReaderPort,
    DeviceIPAddress,
    AccountName,
    AccountLogin,
    UnintegratedWarning,

    CFDEnabled,
    CFDIPAddress,
    CFDPort,
    CFDConnect,

    ShowSuggestedTips,
    PrintSuggestedTips,
    SuggestedTipTypePercent,
    SuggestedTipTypeCash,
    FirstSuggestedTipAmount,
    SecondSuggestedTipAmount,
    ThirdSuggestedTipAmount,
    /**
     * Default tip choices run from none through the three suggested amounts to a custom tip.
     */
    DefaultTipNone,
    DefaultTipNoTip,
    DefaultTipFirstTip,
    DefaultTipSecondTip,
    DefaultTipThirdTip,
    DefaultTipCustomTip
}
