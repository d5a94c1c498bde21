package com.alnolix.mpos.sdk.constants;

/**
 * The payment service's decision on a transaction.
 */
public enum TransactionResponseCode {
    Approved,
    Declined,
    BinaryDataResponse,
    InvalidPassPhrase,
    PassPhraseExpired,
    Referral,
    VerifyError,
    Unknown
}
