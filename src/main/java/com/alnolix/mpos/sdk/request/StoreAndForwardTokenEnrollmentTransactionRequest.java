/*
 * Builds a token enrollment request for store-and-forward mode by only adding constructors that
 * forward unchanged to TokenEnrollmentTransactionRequest. The type is therefore TokenEnrollment,
 * and all fields, getters and parcel handling are the parent's. No CREATOR or parcel method is
 * declared here.
 */
package com.alnolix.mpos.sdk.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

public class StoreAndForwardTokenEnrollmentTransactionRequest extends TokenEnrollmentTransactionRequest {

    public StoreAndForwardTokenEnrollmentTransactionRequest(@NonNull TokenRequestParameters tokenRequestParameters,
                                                            @Nullable String clerkID,
                                                            @Nullable String clientTransactionId,
                                                            @Nullable String orderNumber) {

        // Without a format, Unknown is used and the group ID is left null.
        super(tokenRequestParameters, clerkID, clientTransactionId, orderNumber, UCIFormat.Unknown, null);

    }

    public StoreAndForwardTokenEnrollmentTransactionRequest(@NonNull TokenRequestParameters tokenRequestParameters,
                                                            @Nullable String clerkID,
                                                            @Nullable String clientTransactionId,
                                                            @Nullable String orderNumber, @NonNull UCIFormat uciFormat) {

        // The caller's format is passed through; the group ID is null.
        super(tokenRequestParameters, clerkID, clientTransactionId, orderNumber, uciFormat, null);

    }

    public StoreAndForwardTokenEnrollmentTransactionRequest(@NonNull TokenRequestParameters tokenRequestParameters, @Nullable String clerkID,
                                                            @Nullable String clientTransactionId, @Nullable String orderNumber,
                                                            @NonNull UCIFormat uciFormat, @Nullable String transactionGroupID) {

        // Every argument is forwarded as is.
        super(tokenRequestParameters, clerkID, clientTransactionId, orderNumber, uciFormat, transactionGroupID);

    }

}
