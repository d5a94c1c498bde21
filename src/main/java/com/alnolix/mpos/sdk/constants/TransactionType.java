package com.alnolix.mpos.sdk.constants;

/**
 * The kind of a payment transaction, carried by every request and response.
 */
public enum TransactionType {
    AVSOnly,
    BalanceInquiry,
    CashRefund,
    CashSale,
    CreditAuth,
    CreditAuthAdjust,
    CreditAuthCompletion,
    CreditBalanceInquiry,
    CreditForceSale,
    CreditRefund,
    CreditSale,
    CreditSaleAdjust,
    DebitBalanceInquiry,
    DebitRefund,
    DebitSale,
    Refund,
    Sale,
    TokenEnrollment,
    Unknown
}
