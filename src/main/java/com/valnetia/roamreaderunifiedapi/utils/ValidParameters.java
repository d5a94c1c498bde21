/*
 * Checks a parameter map against the mandatory parameters of its Command and returns the first one
 * missing, or null when none are missing.
 */
package com.valnetia.roamreaderunifiedapi.utils;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

/**
 * Mandatory parameters of the transaction commands.
 */
public class ValidParameters {

    /**
     * The first mandatory parameter missing from the command's parameters, or null when all are
     * there.
     */
    public static Enum<?> check(Map<Parameter, Object> params) {
        Command command = (Command) params.get(Parameter.Command);
        // A map without a Command reports Parameter.Command itself as missing.
        if (command == null) {
            return Parameter.Command;
        }
        Parameter[] mandatory;
        switch (command) {
            case EMVStartTransaction:
                mandatory = new Parameter[]{Parameter.TransactionCurrencyCode, Parameter.AmountAuthorizedNumeric, Parameter.TransactionType};
                break;
            case EMVCompleteTransaction:
                mandatory = new Parameter[]{Parameter.AuthorizationResponseCode};
                break;
            case EMVFinalApplicationSelection:
                mandatory = new Parameter[]{Parameter.ApplicationIdentifier};
                break;
            // Any other command has no mandatory parameters, so it passes once Command is present.
            default:
                mandatory = new Parameter[0];
        }
        // Array order decides what is reported: a start transaction given only TransactionType
        // returns TransactionCurrencyCode.
        for (Parameter parameter : mandatory) {
            // containsKey counts a key mapped to null as present.
            if (!params.containsKey(parameter)) {
                return parameter;
            }
        }
        return null;
    }
}
