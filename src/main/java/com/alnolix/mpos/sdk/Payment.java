package com.alnolix.mpos.sdk;

import android.util.Log;

import com.alnolix.mpos.sdk.callbacks.ApplicationSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.GetPendingTransactionsCallback;
import com.alnolix.mpos.sdk.callbacks.ReversePendingTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionTypeSelectionCallback;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.request.AVSOnlyTransactionRequest;
import com.alnolix.mpos.sdk.request.BalanceInquiryTransactionRequest;
import com.alnolix.mpos.sdk.request.CashRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.CashSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthAdjustTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthCompleteTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditBalanceInquiryTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditCardRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditForceSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditReauthTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditResaleTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditSaleAdjustTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.DebitBalanceInquiryTransactionRequest;
import com.alnolix.mpos.sdk.request.DebitCardRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.DebitSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCardSaleTransactionWithCardReaderRequest;
import com.alnolix.mpos.sdk.request.KeyedCreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCreditForceSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedTokenEnrollmentTransactionRequest;
import com.alnolix.mpos.sdk.request.PartialVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.RefundTransactionRequest;
import com.alnolix.mpos.sdk.request.SCECreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.SCECreditRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.SCECreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.SCETransactionRequest;
import com.alnolix.mpos.sdk.request.SaleTransactionRequest;
import com.alnolix.mpos.sdk.request.TokenEnrollmentTransactionRequest;
import com.alnolix.mpos.sdk.request.TokenSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.VoidTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.alnolix.mpos.sdk.utils.InputParameterValidation;
import com.alnolix.mpos.sdk.utils.Runner;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.RequestValidator;

/**
 * The Class Payment. The Payment class is responsible for processing and reversing payment
 * transactions, and maintaining a list of pending transactions.
 */
public class Payment {
  /**
   * Maps a transaction reference to the callback the caller registered for it. An entry is removed
   * once its final result has been delivered. The map also serves as the lock guarding its own
   * updates.
   */
  public final Map<String, TransactionCallback> pendingCallbacks = new HashMap<String, TransactionCallback>();
  /**
   * Results that arrived before a callback was registered, keyed by transaction reference. Each
   * value is a two-entry map built in saveTransactionResponse.
   */
  public final Map<String, Object> savedResponses = new HashMap<String, Object>();
  /**
   * Reference of the last registerCallback call. ForwardingCallback and saveTransactionResponse
   * key every secure card entry result on it, so a result is tied to whichever reference was
   * registered most recently, not to the request that produced it. Before any registration it is
   * null, and HashMap accepts a null key, so a response saved then is stored under null.
   */
  public String currentTransactionId;
  /**
   * Process the transaction by obtaining the sensitive card data from the Secure Card Entry device.
   *
   * @param transactionRequest Transaction request object
   * @param safidStr SAFID
   * @param deviceBdaStr Device BDA
   * @param amountStr Amount
   */
  public void processSecureCardEntryTransaction(final SCETransactionRequest transactionRequest, final String safidStr, final String deviceBdaStr, final String amountStr) {
    // There are no null checks here, unlike the other process methods. The result goes to a
    // ForwardingCallback rather than a caller-supplied callback, so the caller receives it only
    // through registerCallback.
    Runner.getInstance().run(new Runnable() {
      @Override
      public void run() {
        NativeHelper.processSecureCardEntryTransaction(transactionRequest, safidStr, deviceBdaStr, amountStr, new ForwardingCallback());
      }
    });
  }

  /**
   * Abort transaction.
   */
  public void abortTransaction() {
    Runner.getInstance().run(new Runnable() {
      @Override
      public void run() {
        NativeHelper.abortTransaction();
      }
    });
  }

  /**
   * Gets the pending transaction data.
   *
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if the {@link GetPendingTransactionsCallback} is null
   */
  public void getPendingTransactions(final GetPendingTransactionsCallback callback) throws IllegalArgumentException {
    // The check runs on the calling thread before anything is handed to Runner, so a null callback
    // throws IllegalArgumentException to the caller directly.
    InputParameterValidation.requiresNonNull(callback, "Callback cannot be null");

    Runner.getInstance().run(new Runnable() {
      @Override
      public void run() {
        NativeHelper.getPendingTransactions(callback);
      }
    });
  }

  /**
   * Returns true if the payment engine is aware of pending transactions for the device associated with the current
   * session; false otherwise.
   *
   * @return Whether or not there are pending transactions
   */
  public boolean hasPendingTransactions() {
    // Unlike the other methods, this calls the native layer directly on the calling thread and
    // returns its answer synchronously.
    return NativeHelper.hasPendingTransactions();
  }

  /**
   * Ignore pending reversals before next transaction.
   */
  public void ignorePendingReversalsBeforeNextTransaction() {
    Runner.getInstance().run(new Runnable() {
      @Override
      public void run() {
        NativeHelper.ignorePendingReversalsBeforeNextTransaction();
      }
    });
  }

  /**
   * Ignore pending transaction.
   *
   * @param transactionID
   *          the transaction id
   * @throws IllegalArgumentException
   *           if the transactionID is null
   */
  public void ignorePendingTransaction(final String transactionID) throws IllegalArgumentException {
    // Validated before handing off to Runner, so a null id fails in the caller's thread and never
    // reaches the native layer.
    InputParameterValidation.requiresNonNull(transactionID, "transactionID cannot be null");

    Runner.getInstance().run(new Runnable() {
      @Override
      public void run() {
        NativeHelper.ignorePendingTransaction(transactionID);
      }
    });
  }

  /**
   * Process AVS only transaction with card reader.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the AVSOnlyTransactionRequest is null or the TransactionCallback is null
   */
  public void processAVSOnlyTransactionWithCardReader(final AVSOnlyTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    // The request and callback are checked by RequestValidator with the given messages, and the
    // native call is passed to the object it returns. The other two-argument request methods below
    // follow the same shape.
    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processAVSOnlyTransactionWithCardReader(transactionRequest, callback);
          }
        });
  }

  /**
   * Process balance inquiry transaction with card reader.
   *
   * @param balanceInquiryTransactionRequest the transaction object
   * @param callback the Callback
   * @param transactionTypeSelectionCallback The transaction type selection callback
   * @throws IllegalArgumentException If {@code transactionRequest} is null
   * @throws IllegalArgumentException If {@code callback} is null
   */
  public void processBalanceInquiryWithCardReader(final BalanceInquiryTransactionRequest balanceInquiryTransactionRequest, final TransactionCallback callback, final TransactionTypeSelectionCallback transactionTypeSelectionCallback) throws IllegalArgumentException {
    InputParameterValidation.requiresNonNull(balanceInquiryTransactionRequest, "transactionRequest cannot be null");
    InputParameterValidation.requiresNonNull(callback, "Callback cannot be null");
    // This reuses the message of the previous check, so the text alone does not tell which of the
    // two callbacks was null.
    InputParameterValidation.requiresNonNull(transactionTypeSelectionCallback, "Callback cannot be null");

    Runner.getInstance().run(new Runnable() {
      @Override
      public void run() {
        NativeHelper.processBalanceInquiryWithCardReader(balanceInquiryTransactionRequest, callback, transactionTypeSelectionCallback);
      }
    });
  }

  /**
   * Process cash refund transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the CashRefundTransaction is null or the TransactionCallback is null
   */
  public void processCashRefundTransaction(final CashRefundTransactionRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCashRefundTransaction(transactionRequest, callback);
          }
        });
  }

  /**
   * Process cash transaction.
   *
   * @param transactionRequest
   *          the cash sale transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the transaction request is null or the TransactionCallback is null
   */
  public void processCashTransaction(final CashSaleTransactionRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCashTransaction(transactionRequest, callback);
          }
        });
  }

  /**
   * Process credit auth adjust transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the CreditAuthAdjustTransaction instance is null or the Callback is null
   */
  public void processCreditAuthAdjustTransaction(final CreditAuthAdjustTransactionRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCreditAuthAdjustTransaction(transactionRequest, callback);
          }
        });
  }

  /**
   * Process a credit auth complete transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the CreditAuthCompleteTransaction is null or the Callback is null
   */
  public void processCreditAuthCompleteTransaction(final CreditAuthCompleteTransactionRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCreditAuthCompleteTransaction(transactionRequest, callback);

          }
        });
  }

  /**
   * Executes a Credit Auth transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the TransactionCallback object
   */
  public void processCreditAuthTransactionWithCardReader(final CreditAuthTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processAuthTransactionWithCardReader(transactionRequest, callback);
          }
        });
  }

  /**
   * Executes a CreditBalanceInquiry transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the TransactionCallback object
   *
   */
  public void processCreditBalanceInquiryWithCardReader(final CreditBalanceInquiryTransactionRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {
    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCreditBalanceInquiryWithCardReader(transactionRequest, callback);
          }
        });
  }

  /**
   * Process credit force sale transaction with card reader.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the CreditForceSaleTransaction is null or the Callback is null
   */
  public void processCreditForceSaleTransactionWithCardReader(final CreditForceSaleTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCreditForceTransactionWithCardReader(transactionRequest, callback);
          }
        });
  }

  /**
   * Process credit reAuth transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the CreditReauthTransaction is null or the Callback is null
   */
  public void processCreditReauthTransaction(final CreditReauthTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCreditReauthTransaction(transactionRequest, callback);
          }
        });

  }

  /**
   * Process credit refund transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the CreditRefundTransaction is null or the Callback is null
   */
  public void processCreditRefundTransaction(final CreditRefundTransactionRequest transactionRequest,
      final TransactionCallback callback)
      throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCreditRefundTransaction(transactionRequest, callback);
          }
        });
  }

  /**
   * Executes a CreditCardRefund transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the TransactionCallback object
   *
   */
  public void processCreditRefundWithCardReader(final CreditCardRefundTransactionRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {
    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCreditRefundWithCardReader(transactionRequest, callback);
          }
        });
  }

  /**
   * Process credit resale transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the CreditResaleTransaction is null or the Callback is null
   */
  public void processCreditResaleTransaction(final CreditResaleTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCreditResaleTransaction(transactionRequest, callback);
          }
        });
  }

  /**
   * Process a credit sale adjust transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the CreditSaleAdjustTransaction is null or the Callback is null
   */
  public void processCreditSaleAdjustTransaction(final CreditSaleAdjustTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(

        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCreditSaleAdjustTransaction(transactionRequest, callback);
          }
        });
  }

  /**
   * Executes a CreditSale transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the TransactionCallback object
   */
  public void processCreditSaleTransactionWithCardReader(final CreditSaleTransactionRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processCreditSaleTransactionWithCardReader(transactionRequest, callback);
          }
        });
  }

  /**
   * Executes a DebitBalanceInquiry transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the TransactionCallback object
   *
   */
  public void processDebitBalanceInquiryWithCardReader(final DebitBalanceInquiryTransactionRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {
    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processDebitBalanceInquiryWithCardReader(transactionRequest, callback);
          }
        });
  }

  /**
   * Executes a DebitCardRefund transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the TransactionCallback object
   *
   */
  public void processDebitRefundWithCardReader(final DebitCardRefundTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processDebitRefundWithCardReader(transactionRequest, callback);
          }
        });
  }

  /**
   * Executes a DebitSale transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the TransactionCallback object
   */
  public void processDebitSaleTransactionWithCardReader(final DebitSaleTransactionRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processDebitSaleTransactionWithCardReader(transactionRequest, callback);
          }

        });
  }

  /**
   * Process keyed credit auth transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the KeyedCreditAuthTransaction is null or the Callback is null
   */
  public void processKeyedCreditAuthTransaction(final KeyedCreditAuthTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processKeyedCreditAuthTransaction(transactionRequest, callback);
          }
        });
  }

  /**
   * Process keyed credit force sale transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the KeyedCreditForceSaleTransaction is null or the Callback is null
   */
  public void processKeyedCreditForceSaleTransaction(final KeyedCreditForceSaleTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processKeyedCreditForceTransaction(transactionRequest, callback);
          }
        });
  }

  /**
   * Process keyed token enrollment transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the KeyedTokenEnrollmentTransaction is null or the TransactionCallback is null
   */
  public void processKeyedTokenEnrollment(final KeyedTokenEnrollmentTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(

        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processKeyedTokenEnrollment(transactionRequest, callback);
          }
        });
  }

  /**
   * Process keyed transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the KeyedCardSaleTransaction is null or the Callback is null
   */
  public void processKeyedTransaction(final KeyedCardSaleTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processKeyedTransaction(transactionRequest, callback);
          }
        });

  }

  /**
   * Process keyed card sale transaction with card reader.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the KeyedCardSaleTransactionWithCardReader is null or the TransactionCallback is null
   */
  public void processKeyedTransactionWithCardReader(final KeyedCardSaleTransactionWithCardReaderRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processKeyedTransactionWithCardReader(transactionRequest, callback);
          }
        });
  }

  /**
   * Process partial void transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the PartialVoidTransaction is null or the Callback is null
   */
  public void processPartialVoidTransaction(final PartialVoidTransactionRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processPartialVoidTransaction(transactionRequest, callback);
          }
        });
  }

  /**
   * Process refund transaction with card reader.
   *
   * @param refundTransactionRequest the transaction object
   * @param callback the TransactionCallback
   * @param refundTransactionCallback The refund type selection callback
   * @throws IllegalArgumentException If {@code transactionRequest} is null
   * @throws IllegalArgumentException If {@code callback} is null
   */
  public void processRefundWithCardReader(final RefundTransactionRequest refundTransactionRequest, final TransactionCallback callback, final TransactionTypeSelectionCallback refundTransactionCallback) throws IllegalArgumentException {
    InputParameterValidation.requiresNonNull(refundTransactionRequest, "transactionRequest cannot be null");
    InputParameterValidation.requiresNonNull(callback, "Callback cannot be null");
    // This shares its message with the preceding check, so a failure here reads the same as a null
    // TransactionCallback.
    InputParameterValidation.requiresNonNull(refundTransactionCallback, "Callback cannot be null");

    Runner.getInstance().run(new Runnable() {
      @Override
      public void run() {
        NativeHelper.processRefundWithCardReader(refundTransactionRequest, callback, refundTransactionCallback);
      }
    });
  }

  /**
   * Process sale transaction with card reader.
   *
   * @param saleTransactionRequest the transaction object
   * @param callback the TransactionCallback
   * @param selectionCallback The transaction type selection callback
   * @throws IllegalArgumentException If {@code transactionRequest} is null
   * @throws IllegalArgumentException If {@code callback} is null
   * @throws IllegalArgumentException If {@code selectionCallback} is null
   */
  public void processSaleTransactionWithCardReader(final SaleTransactionRequest saleTransactionRequest, final TransactionCallback callback, final TransactionTypeSelectionCallback selectionCallback) throws IllegalArgumentException {
    InputParameterValidation.requiresNonNull(saleTransactionRequest, "transactionRequest cannot be null");
    InputParameterValidation.requiresNonNull(callback, "Callback cannot be null");
    // Unlike the balance inquiry and refund variants, the selection callback gets its own message
    // here.
    InputParameterValidation.requiresNonNull(selectionCallback, "TransactionTypeSelectionCallback cannot be null");
    Runner.getInstance().run(new Runnable() {
      @Override
      public void run() {
        NativeHelper.processSaleTransactionWithCardReader(saleTransactionRequest, callback, selectionCallback);
      }
    });
  }

  /**
   * Executes a TokenEnrollment transaction utilizing a card reader.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the TokenEnrollmentTransaction is null or the Callback is null
   */
  public void processTokenEnrollmentWithCardReader(final TokenEnrollmentTransactionRequest transactionRequest,
      final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processTokenEnrollmentWithCardReader(transactionRequest, callback);

          }
        });
  }

  /**
   * Executes a TokenSale transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the TransactionCallback object
   */
  public void processTokenSaleTransaction(final TokenSaleTransactionRequest transactionRequest, final TransactionCallback callback)
      throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processTokenSaleTransaction(transactionRequest, callback);
          }
        });
  }

  /**
   * Process void transaction.
   *
   * @param transactionRequest
   *          the transaction object
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if either the VoidTransaction is null or the Callback is null
   */
  public void processVoidTransaction(final VoidTransactionRequest transactionRequest, final TransactionCallback callback) throws IllegalArgumentException {

    RequestValidator.validate(transactionRequest, "transactionRequest cannot be null", callback, "Callback cannot be null").run(
        new Runnable() {
          @Override
          public void run() {
            NativeHelper.processVoidTransaction(transactionRequest, callback);
          }
        });
  }

  /**
   * Reverse all pending transactions with a default timeout of 10.
   *
   * @param reversePendingTransactionCallback
   *          the callback
   * @throws IllegalArgumentException
   *           if the {@link ReversePendingTransactionCallback} is null
   */
  public void reverseAllPendingTransactions(ReversePendingTransactionCallback reversePendingTransactionCallback) throws IllegalArgumentException {
    // The unit of this value is whatever the native reverseAllPendingTransactions takes; it is
    // passed through unchanged.
    final int DEFAULT_TIMEOUT = 10;
    InputParameterValidation.requiresNonNull(reversePendingTransactionCallback, "Callback cannot be null");
    // The overload repeats the null check on the callback, so the check above only makes the
    // failure happen before the timeout constant is used.
    reverseAllPendingTransactions(DEFAULT_TIMEOUT, reversePendingTransactionCallback);

  }

  /**
   * Signature captured elsewhere. This method performs no action beyond validating its argument.
   *
   * @param transactionReference
   *          the transaction id
   *
   * @throws IllegalArgumentException
   *           if the transaction reference is null
   *
   * @deprecated no action is performed
   */
  @Deprecated
  public void signatureCapturedElseWhere(final String transactionReference) {
    // Throws for a null reference even though nothing else is done, so callers still see the
    // documented IllegalArgumentException.
    InputParameterValidation.requiresNonNull(transactionReference, "transactionID cannot be null");
    // Nothing to do here
  }

  /**
   * Same shape as processSecureCardEntryTransaction. A new ForwardingCallback is created per call,
   * but all of them share this object's maps and currentTransactionId.
   */
  public void processSecureCardEntryCreditSaleTransaction(final SCECreditSaleTransactionRequest transactionRequest, final String safidStr, final String deviceBdaStr, final String amountStr) {
    Runner.getInstance().run(new Runnable() {
      @Override
      public void run() {
        NativeHelper.processSecureCardEntryCreditSaleTransaction(transactionRequest, safidStr, deviceBdaStr, amountStr, new ForwardingCallback());
      }
    });
  }

  /**
   * Same shape as processSecureCardEntryTransaction: no argument checks, and the result is routed
   * through ForwardingCallback and registerCallback.
   */
  public void processSecureCardEntryCreditAuthTransaction(final SCECreditAuthTransactionRequest transactionRequest, final String safidStr, final String deviceBdaStr, final String amountStr) {
    Runner.getInstance().run(new Runnable() {
      @Override
      public void run() {
        NativeHelper.processSecureCardEntryCreditAuthTransaction(transactionRequest, safidStr, deviceBdaStr, amountStr, new ForwardingCallback());
      }
    });
  }

  /**
   * Reverse all pending transactions with the provided timeout.
   *
   * @param timeout
   *          the timeout
   * @param callback
   *          the callback
   * @throws IllegalArgumentException
   *           if the {@link ReversePendingTransactionCallback} is null
   */
  public void reverseAllPendingTransactions(final int timeout, final ReversePendingTransactionCallback callback) throws IllegalArgumentException {
    InputParameterValidation.requiresNonNull(callback, "Callback cannot be null");

    Runner.getInstance().run(
        new Runnable() {
          @Override
          public void run() {
            // The timeout is forwarded without range checks, so zero or negative values reach the
            // native layer unchanged.
            NativeHelper.reverseAllPendingTransactions(timeout, callback);
          }
        });
  }

  /**
   * Same shape as processSecureCardEntryTransaction: no argument checks, and the result is routed
   * through ForwardingCallback and registerCallback.
   */
  public void processSecureCardEntryCreditRefundTransaction(final SCECreditRefundTransactionRequest transactionRequest, final String safidStr, final String deviceBdaStr, final String amountStr) {
    Runner.getInstance().run(new Runnable() {
      @Override
      public void run() {
        NativeHelper.processSecureCardEntryCreditRefundTransaction(transactionRequest, safidStr, deviceBdaStr, amountStr, new ForwardingCallback());
      }
    });
  }

  /**
   * Forwards results of secure card entry transactions to the registered callback, or saves them
   * until a callback is registered.
   */
  public class ForwardingCallback implements TransactionCallback {

    /**
     * Receives the final result of a secure card entry transaction. If a callback is registered
     * for the current reference, the result goes to it once and the entry is dropped. Otherwise
     * the result is saved for registerCallback to deliver later. Holding the pendingCallbacks lock
     * serialises this with the put in registerCallback.
     */
    @Override
    public void done(Integer code, TransactionResponse result) {
      synchronized (pendingCallbacks) {
        String transactionId = currentTransactionId;
        // Both branches of this check end up saving the response; the size test only selects which
        // log line is written.
        if (pendingCallbacks.size() > 0) {
          if (pendingCallbacks.containsKey(transactionId)) {
            Log.i("SecureCardEntry", "Callback found");
            // The caller's callback runs while pendingCallbacks is locked. Java monitors are
            // reentrant, so a callback that calls registerCallback on this same thread does not
            // block on it.
            pendingCallbacks.get(transactionId).done(code, result);
            // Removal happens after done returns, so if done throws, the entry stays registered.
            pendingCallbacks.remove(transactionId);
          } else {
            Log.i("SecureCardEntry", "No callback available to post response");
            saveTransactionResponse(code, result);
          }
        } else {
          Log.i("SecureCardEntry", "No callback available to post response");
          saveTransactionResponse(code, result);
        }
      }
    }

    /**
     * Progress messages are never saved. Without a callback for the current reference, they are
     * logged and dropped, unlike final results.
     */
    @Override
    public void updateProgress(Integer code, String message) {
      synchronized (pendingCallbacks) {
        String transactionId = currentTransactionId;
        if (pendingCallbacks.size() > 0) {
          if (pendingCallbacks.containsKey(transactionId)) {
            Log.i("SecureCardEntry", "Callback found");
            pendingCallbacks.get(transactionId).updateProgress(code, message);
          } else
            Log.i("SecureCardEntry", "No callback available to post progress message");
        } else
          Log.i("SecureCardEntry", "No callback available to post progress message");
      }
    }


    /**
     * Application selection requests from the secure card entry flow are ignored here;
     * paremetersCallback is never invoked.
     */
    @Override
    public void applicationSelection(List<ApplicationIdentifier> applicationsIdentifiers,
                                     ApplicationSelectionCallback paremetersCallback) {
      // Not handled here
    }
  }

  /**
   * The current reference is set before the callback is stored, so results that arrive from now on
   * are keyed to it. Registering the same reference again replaces the earlier callback.
   */
  public void registerCallback(String transactionRef, TransactionCallback outsideCallback) {
    currentTransactionId = transactionRef;

    synchronized (pendingCallbacks) {
      Log.i("SecureCardEntry", "Saving callback");
      pendingCallbacks.put(transactionRef, outsideCallback);

      // The callback must already be in pendingCallbacks at this point, because postSavedResponse
      // looks it up by the same reference and calls it. Reversing these two steps would make it
      // dereference a missing entry.
      synchronized (savedResponses) {
        if (savedResponses.containsKey(transactionRef)) {
          Log.i("SecureCardEntry", "Saved response found");
          postSavedResponse(transactionRef);
        } else
          Log.i("SecureCardEntry", "No saved response found");
      }
    }
  }

  /**
   * Stores the result under currentTransactionId. A second save before delivery replaces the first
   * one for the same reference. A null code or result is stored as is.
   */
  public final void saveTransactionResponse(Integer code, TransactionResponse result) {
    Log.i("SecureCardEntry", "Saving transaction response");

    synchronized (savedResponses) {
      Map<String, Object> savedResponse = new HashMap<String, Object>();
      savedResponse.put("PAYMENT_RESPONSE_CODE", code);
      savedResponse.put("PAYMENT_RESPONSE", result);
      savedResponses.put(currentTransactionId, savedResponse);
    }
  }

  /**
   * Precondition: both a saved response and a registered callback exist for transactionId. If
   * either is missing, the lookups return null and the call throws NullPointerException.
   * registerCallback only calls this after checking savedResponses and storing the callback.
   */
  public final void postSavedResponse(String transactionId) {
    Log.i("SecureCardEntry", "Posting saved response");

    synchronized (pendingCallbacks) {
    synchronized (savedResponses) {
      // The cast holds because saveTransactionResponse only ever stores a HashMap with the keys
      // PAYMENT_RESPONSE_CODE (Integer) and PAYMENT_RESPONSE (TransactionResponse).
      HashMap<String, Object> savedResponse = (HashMap<String, Object>) savedResponses.get(transactionId);

      synchronized (pendingCallbacks) {
        pendingCallbacks.get(transactionId).done((Integer) savedResponse.get("PAYMENT_RESPONSE_CODE"), (TransactionResponse) savedResponse.get("PAYMENT_RESPONSE"));
        pendingCallbacks.remove(transactionId);
      }

      // Removed only after delivery, so a later registration under the same reference does not
      // replay this result.
      savedResponses.remove(transactionId);
    }
    }
  }

  /**
   * @return always an empty string
   *
   * @deprecated no reference is tracked
   */
  @Deprecated
  public String getReferenceForTransactionWithPendingSignature() {
    return "";
  }

  /**
   * Always returns true.
   *
   * @return true
   *
   * @deprecated this method always returns true
   */
  @Deprecated
  public boolean supportsDebitTransactionWithEMV() {
    return true;
  }

}
