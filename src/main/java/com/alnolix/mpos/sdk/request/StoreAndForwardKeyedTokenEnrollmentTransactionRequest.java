/*
 * Builds a keyed-entry token enrollment request by only adding constructors, each of which
 * forwards its arguments unchanged to TokenEnrollmentTransactionRequest. The type therefore stays
 * TokenEnrollment, and the fields, getters and parcel layout are the parent's. It declares no
 * CREATOR or parcel methods of its own.
 */
package com.alnolix.mpos.sdk.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

public class StoreAndForwardKeyedTokenEnrollmentTransactionRequest extends TokenEnrollmentTransactionRequest {

    public StoreAndForwardKeyedTokenEnrollmentTransactionRequest(@NonNull TokenRequestParameters tokenRequestParameters,
                                                                 @Nullable String clerkID,
                                                                 @Nullable String clientTransactionId,
                                                                 @Nullable String orderNumber) {

        // With no format given, Unknown is used and the group ID is null. This matches the
        // parent's own four-argument constructor.
        super(tokenRequestParameters, clerkID, clientTransactionId, orderNumber, UCIFormat.Unknown, null);

    }

    public StoreAndForwardKeyedTokenEnrollmentTransactionRequest(@NonNull TokenRequestParameters tokenRequestParameters,
                                                                 @Nullable String clerkID,
                                                                 @Nullable String clientTransactionId,
                                                                 @Nullable String orderNumber, @NonNull UCIFormat uciFormat) {

        // The format is passed as given, and the group ID stays null.
        super(tokenRequestParameters, clerkID, clientTransactionId, orderNumber, uciFormat, null);

    }

    public StoreAndForwardKeyedTokenEnrollmentTransactionRequest(@NonNull TokenRequestParameters tokenRequestParameters, @Nullable String clerkID,
                                                                 @Nullable String clientTransactionId, @Nullable String orderNumber,
                                                                 @NonNull UCIFormat uciFormat, @Nullable String transactionGroupID) {

        // All six values are forwarded unchanged.
        super(tokenRequestParameters, clerkID, clientTransactionId, orderNumber, uciFormat, transactionGroupID);

    }

}
