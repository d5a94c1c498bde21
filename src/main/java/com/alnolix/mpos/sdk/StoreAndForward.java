/*
 * Offers the offline store and forward operations: stored transaction lookup, listing, deletion,
 * update, upload and receipt storage, offline login, and offline sale, cash, auth, token
 * enrollment and void requests. Every method except isEnabled first checks its required arguments,
 * each paired with an error message, and only then hands over a Runnable that calls the matching
 * NativeHelper method, either through RequestValidator's run or through the shared Runner. The
 * methods return void and pass the caller's callback to native code, so results arrive through
 * that callback. The class has no fields and keeps no state between calls.
 */
package com.alnolix.mpos.sdk;

import com.alnolix.mpos.sdk.callbacks.DeleteStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.GetStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.GetStoredTransactionsCallback;
import com.alnolix.mpos.sdk.callbacks.LoginOfflineCallback;
import com.alnolix.mpos.sdk.callbacks.StoreReceiptForStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateTransactionCallback;
import com.alnolix.mpos.sdk.data.CardholderInfo;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.request.StoreAndForwardCashSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardCreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardCreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardKeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardKeyedTokenEnrollmentTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardTokenEnrollmentTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardVoidTransactionRequest;
import com.alnolix.mpos.sdk.utils.InputParameterValidation;
import com.alnolix.mpos.sdk.utils.Runner;

import unnamed.RequestValidator;

/**
 * Class that encapsulates store and forward transaction related functionalities
 *
 */
public class StoreAndForward {

    /**
     * The ID and the callback are both required. The native delete sits inside the Runnable, so it
     * runs only after both checks pass.
     */
    public void deleteStoredTransactionWithClientTransactionID(final String clientTransactionId, final DeleteStoredTransactionCallback callback) throws IllegalArgumentException {
        RequestValidator.validate(clientTransactionId, "client transaction ID cannot be null", callback, "callback cannot be null")
            .run(new Runnable() {
                @Override
                public void run() {
                    NativeHelper.deleteStoredTransactionWithClientTransactionID(clientTransactionId, callback);
                }
            });
    }

    /**
     * Same pattern as the delete: the ID and callback are checked first, and the callback goes to
     * the native lookup for its result.
     */
    public void getStoredTransactionWithClientTransactionID(final String clientTransactionId, final GetStoredTransactionCallback callback) throws IllegalArgumentException {
        RequestValidator.validate(clientTransactionId, "stored client transaction ID cannot be null", callback, "callback cannot be null")
                .run(new Runnable() {
                    @Override
                    public void run() {
                        NativeHelper.getStoredTransactionWithClientTransactionID(clientTransactionId, callback);
                    }
                });
    }

    /**
     * This method returns true if Store and Forward mode is enabled, false otherwise
     * @return boolean
     */
    public boolean isEnabled() {
        // Unlike the other methods, this calls native code directly on the caller's thread and
        // returns the answer, with no validation and no Runner.
        return NativeHelper.isStoreAndForwardEnabled();
    }

    /**
     * This method logins offline in store and forward mode
     *
     * @param username
     * @param password
     * @param callback
     * @throws IllegalArgumentException
     */
    public void loginOffline(final String username, final String password, final LoginOfflineCallback callback) throws IllegalArgumentException {
        // The three checks run in order before anything goes to Runner; the Runnable then captures
        // the credentials and the callback.
        InputParameterValidation.requiresNonNull(username, "username cannot be null");
        InputParameterValidation.requiresNonNull(password, "password cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        // The native login runs through Runner's shared instance, so its outcome reaches
        // LoginOfflineCallback instead of a return value.
        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.loginOffline(username,password,callback);
            }
        });
    }

    /**
     *This method's purpose is to request keyed sale transaction using card reader.
     *
     * @param transactionRequest
     * @param callback
     * @throws IllegalArgumentException
     */
    public void processKeyedStoreAndForwardTransactionWithCardReader(final StoreAndForwardKeyedCardSaleTransactionRequest transactionRequest,
                                                                     final TransactionCallback callback) throws IllegalArgumentException {
        // The keyed sale, cash, credit auth, credit sale, token enrollment and void methods below
        // share this form: the request and the callback are required, and the request is passed as
        // is to its native counterpart.
        RequestValidator.validate(transactionRequest, "transaction request cannot be null", callback, "callback cannot be null")
                .run(new Runnable() {
                    @Override
                    public void run() {
                        NativeHelper.processKeyedStoreAndForwardTransactionWithCardReader(transactionRequest, callback);
                    }
                });
    }

    /**
     * This method's purpose is to request cash sale transaction in store and forward mode
     *
     * @param transactionRequest
     * @param callback
     * @throws IllegalArgumentException
     */
    public void processStoreAndForwardCashTransaction(final StoreAndForwardCashSaleTransactionRequest transactionRequest,
                                                      final TransactionCallback callback) throws IllegalArgumentException {
        RequestValidator.validate(transactionRequest, "transaction request cannot be null", callback, "callback cannot be null")
                .run(new Runnable() {
                    @Override
                    public void run() {
                        NativeHelper.processStoreAndForwardCashTransaction(transactionRequest, callback);
                    }
                });
    }

    /**
     * Credit auth and credit sale differ only in request type and native entry point.
     */
    public void processStoreAndForwardCreditAuthTransactionWithCardReader(final StoreAndForwardCreditAuthTransactionRequest transactionRequest,
                                                                          final TransactionCallback callback) throws IllegalArgumentException {
        RequestValidator.validate(transactionRequest, "transaction request cannot be null", callback, "callback cannot be null")
                .run(new Runnable() {
                    @Override
                    public void run() {
                        NativeHelper.processStoreAndForwardCreditAuthTransactionWithCardReader(transactionRequest, callback);
                    }
                });
    }

    public void processStoreAndForwardCreditSaleTransactionWithCardReader(final StoreAndForwardCreditSaleTransactionRequest transactionRequest,
                                                                          final TransactionCallback callback) throws IllegalArgumentException {
        RequestValidator.validate(transactionRequest, "transaction request cannot be null", callback, "callback cannot be null")
                .run(new Runnable() {
                    @Override
                    public void run() {
                        NativeHelper.processStoreAndForwardCreditSaleTransactionWithCardReader(transactionRequest, callback);
                    }
                });
    }

    /**
     * Keyed enrollment and the card reader enrollment below differ only in request type and native
     * call; their checks are the same request and callback pair.
     */
    public void processStoreAndForwardKeyedTokenEnrollmentWithCardReader(final StoreAndForwardKeyedTokenEnrollmentTransactionRequest transactionRequest,
                                                                         final TransactionCallback callback) throws IllegalArgumentException {
        RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null")
                .run(new Runnable() {
                    @Override
                    public void run() {
                        NativeHelper.processStoreAndForwardKeyedTokenEnrollmentWithCardReader(transactionRequest, callback);
                    }
                });
    }

    public void processStoreAndForwardTokenEnrollmentWithCardReader(final StoreAndForwardTokenEnrollmentTransactionRequest transactionRequest,
                                                                    final TransactionCallback callback) throws IllegalArgumentException {
        RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null")
                .run(new Runnable() {
                    @Override
                    public void run() {
                        NativeHelper.processStoreAndForwardTokenEnrollmentWithCardReader(transactionRequest,callback);
                    }
                });
    }

    /**
     * This method's purpose is to void already existing stored transaction
     *
     * @param transactionRequest
     * @param callback
     * @throws IllegalArgumentException
     */
    public void processVoidStoredTransaction(final StoreAndForwardVoidTransactionRequest transactionRequest,
                                             final TransactionCallback callback) throws IllegalArgumentException {
        // The void request alone identifies the stored transaction; no separate client transaction
        // ID argument is taken.
        RequestValidator.validate(transactionRequest, "transaction request cannot be null", callback, "callback cannot be null")
                .run(new Runnable() {
                    @Override
                    public void run() {
                        NativeHelper.processVoidStoredTransaction(transactionRequest, callback);
                    }
                });
    }

    public void storeReceiptForStoredTransaction(final String clientTransactionId, final String emailAddress, final StoreReceiptForStoredTransactionCallback callback
    ) throws IllegalArgumentException {
        // Unlike updateStoredTransaction, every argument here is required, including the email
        // address.
        InputParameterValidation.requiresNonNull(clientTransactionId, "client transaction ID cannot be null");
        InputParameterValidation.requiresNonNull(emailAddress, "email address cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.storeReceiptForStoredTransaction(clientTransactionId, emailAddress, callback);
            }
        });
    }

    public void updateStoredTransaction(final String clientTransactionId,
                                        final CardholderInfo cardholderInfo,
                                        final String customReference,
                                        final boolean sendReceipt,
                                        final boolean voided,
                                        final String transactionNotes,
                                        final UpdateTransactionCallback callback) throws IllegalArgumentException {
        // Only the ID and callback are checked; cardholderInfo, customReference and
        // transactionNotes may be null and go to native code as given, along with the sendReceipt
        // and voided flags.
        RequestValidator.validate(clientTransactionId, "client transaction ID cannot be null", callback, "callback cannot be null")
                .run(new Runnable() {
                    @Override
                    public void run() {
                        NativeHelper.updateStoredTransaction(clientTransactionId, cardholderInfo, customReference, sendReceipt, voided, transactionNotes, callback);
                    }
                });
    }

    /**
     * Uploads one stored transaction by ID and reports through the general TransactionCallback,
     * like the processing methods.
     */
    public void uploadStoredTransaction(final String clientTransactionId, final TransactionCallback callback) throws IllegalArgumentException {
        RequestValidator.validate(clientTransactionId, "stored client transaction ID cannot be null", callback, "callback cannot be null")
                .run(new Runnable() {
                    @Override
                    public void run() {
                        NativeHelper.uploadStoredTransaction(clientTransactionId, callback);
                    }
                });
    }

    public void getStoredTransactions(final boolean upload, final GetStoredTransactionsCallback callback) throws IllegalArgumentException {
        // Passes false for includeVoidedTransactions, so voided transactions are left out.
        getStoredTransactions(upload, false, callback);
    }

    public void getStoredTransactions(final boolean upload, final boolean includeVoidedTransactions, final GetStoredTransactionsCallback callback) throws IllegalArgumentException {
        // Only the callback is required; both flags are primitives, so they always have a value,
        // and they go straight to the native query.
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.getStoredTransactions(upload, includeVoidedTransactions, callback);
            }
        });
    }
}
