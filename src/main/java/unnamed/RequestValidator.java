package unnamed;

import com.alnolix.mpos.sdk.utils.InputParameterValidation;
import com.alnolix.mpos.sdk.utils.Runner;

/**
 * Checks a payment SDK request and its callback on the caller's thread, then hands back the runner
 * that takes the engine call.
 */
public class RequestValidator {

    public static Runner validate(Object request, String requestMessage, Object callback, String callbackMessage) {
        InputParameterValidation.requiresNonNull(request, requestMessage);
        InputParameterValidation.requiresNonNull(callback, callbackMessage);
        return Runner.getInstance();
    }
}
