package com.talnorio.androidclient.model.giftcard.gateway;

import com.talnorio.androidclient.talnorio;

public class GiftCardFactory {

    public static final String GC_PROCESSOR_TALNORIO = "talnorio";
    public static final String GC_PROCESSOR_FANFARE = "Fanfare";
    public static final String GC_PROCESSOR_SYNERGY = "Synergy World";
    public static final String GC_PROCESSOR_CLUTCH = "Clutch";

    private static String currentProcessorCode = null;
    private static GiftCardGateway currentGateway = null;

    /**
     * Caches one gateway and builds a new one only when the GIFTCARD "type" code changes. The code
     * must be a non-null String, because switch on a null String throws.
     */
    public static GiftCardGateway giftCardGateway() {

        String processorCode = (String) talnorio.getInstance().getAppComponent().getMerchantData().getFeatureData("GIFTCARD").get("type");

        // Generate the instance only if there has not been a once generated instance before or processor code has changed

        GiftCardGateway gateway;

        if (currentProcessorCode == null || !currentProcessorCode.equals(processorCode)) { // First instance or new processor code
            switch (processorCode) {
                case GC_PROCESSOR_TALNORIO:
                    gateway = new TalnorioGiftCardGateway();
                    break;
                case GC_PROCESSOR_FANFARE:
                    gateway = new VMGiftCardGateway();
                    break;
                // Synergy and Clutch fall through to the base gateway, whose actions do nothing.
                case GC_PROCESSOR_SYNERGY:
                    // No Synergy gift card gateway at this moment
                case GC_PROCESSOR_CLUTCH:
                    // No Clutch gift card gateway at this moment
                default:
                    // Not Implemented
                    gateway = new GiftCardGateway();
            }
        } else {
            gateway = currentGateway;
        }

        currentGateway = gateway;
        currentProcessorCode = processorCode;

        return gateway;
    }

    /**
     * Forces the next giftCardGateway call to build a new instance, even for the same code.
     */
    public static void clearGateway() {
        currentGateway = null;
        currentProcessorCode = null;
    }

}
