/*
 * Decodes the three CVM Results bytes of an EMV transaction. The first byte carries the CVM code
 * and the continue-on-failure flag, the second the condition code, and the third the result. The
 * constructor derives cvmCondition and rule from the bytes, and setCVMResults rebuilds both
 * through a temporary instance so they stay in step with the bytes, while reset sets both to null.
 * The status text, the three-state cvmStatus and isSignatureRequired read the third byte, and
 * isSignatureRequired also reads the derived rule.
 */
package com.talnorio.androidclient.model.payment;

import java.io.StringWriter;

import com.valnetia.roamreaderunifiedapi.utils.ByteUtils;

public class CVMResults {
    private byte firstByte;
    private byte secondByte;
    private byte thirdByte;
    CVMConditionCode cvmCondition;
    CVRule.Rule rule;

    public CVMResults() {
        this((byte) 0x0, (byte) 0x0, (byte) 0x0);
    }

    public CVMResults(byte firstByte, byte secondByte, byte thirdByte) {
        this.firstByte = firstByte;
        this.secondByte = secondByte;
        this.thirdByte = thirdByte;
        // The condition comes from the second byte, and a byte without an entry gives UNKNOWN.
        this.cvmCondition =CVMConditionCode.find(this.secondByte);

        // Each check compares the low six bits of the first byte with a different value, so at
        // most one branch matches; for example, 0x5E masks to 0x1E and gives SIGNATURE_ON_PAPER.
        if(failCVMProcessing()) {
            this.rule = CVRule.Rule.FAIL_PROCESSING;
        } else if(noCVMRequired()) {
            this.rule = CVRule.Rule.NO_CVM_REQUIRED;
        } else if(plaintextPINVerificationPerformedByICC()) {
            this.rule = CVRule.Rule.PLAINTEXT_PIN_VERIFIED_BY_ICC;
        } else if(plaintextPINVerificationPerformedByICCAndSignature_paper_()) {
            this.rule = CVRule.Rule.PLAINTEXT_PIN_VERIFIED_BY_ICC_AND_SIGNATURE_ON_PAPER;
        } else if(encipheredPINVerifiedOnline()) {
            this.rule = CVRule.Rule.ENCIPHERED_PIN_VERIFIED_ONLINE;
        } else if(encipheredPINVerificationPerformedByICC()) {
            this.rule = CVRule.Rule.ENCIPHERED_PIN_VERIFIED_BY_ICC;
        } else if(encipheredPINVerificationPerformedByICCAndSignature_paper_()) {
            this.rule = CVRule.Rule.ENCIPHERED_PIN_VERIFIED_BY_ICC_AND_SIGNATURE_ON_PAPER;
        } else if(signature_paper_()) {
            this.rule = CVRule.Rule.SIGNATURE_ON_PAPER;
        } else {
            // For codes not matched above, bits 0x30 pick the reserved range; for example, 0x25 &
            // 0x30 = 0x20 gives the payment-systems range, and 0x10 or 0x00 falls to RFU.
            int value = (firstByte & 0x30);
            if(value == 0x20) {
                this.rule = CVRule.Rule.RESERVED_FOR_USE_BY_THE_INDIVIDUAL_PAYMENT_SYSTEMS;
            } else if (value == 0x30) {
                this.rule = CVRule.Rule.RESERVED_FOR_USE_BY_THE_ISSUER;
            } else {
                this.rule = CVRule.Rule.RFU;
            }
        }
    }

    public static CVMResults parseCVMResults(byte[] cvmResults) {
        // Returns null for a null array or any length other than three.
        return (cvmResults != null && cvmResults.length == 3) ? new CVMResults(cvmResults[0],cvmResults[1],cvmResults[2]) : null;
    }

    /**
     * Replaces the bytes and derives the condition and rule from them again.
     */
    public void setCVMResults(byte firstByte, byte secondByte, byte thirdByte) {
        this.firstByte = firstByte;
        this.secondByte = secondByte;
        this.thirdByte = thirdByte;
        // Reuses the constructor so the derivation logic lives in one place.
        CVMResults derived = new CVMResults(firstByte, secondByte, thirdByte);
        this.cvmCondition = derived.cvmCondition;
        this.rule = derived.rule;
    }

    public String getCVMResults() {
        // A third byte of 0 reads as unknown, 1 as failure, and any other value as success.
        switch(this.thirdByte) {
            case 0:
                return "Unknown";
            case 1:
                return "Fail/No CVM Condition Code was satisfied/CVM Code was not recognized or not supported";
            case 2:
                return "Success";
            default:
                return "Success";
        }
    }

    public Boolean cvmStatus() {
        // Returns null for 0 and for any value other than 1 or 2, meaning the outcome is unknown.
        switch(this.thirdByte) {
            case 0:
                return null;
            case 1:
                return false;
            case 2:
                return true;
            default:
                return null;
        }
    }

    public String getCVMValue() {
        return "CVM Value: " + ByteUtils.byteArray2HexString(getBytes());
    }

    /**
     * Leaves rule and condition null.
     */
    public void reset() {
        this.firstByte = 0;
        this.secondByte = 0;
        this.thirdByte = 0;
        this.cvmCondition = null;
        this.rule = null;
    }

    public byte[] getBytes() {
        // A new array is built on each call, so changing it does not change the stored bytes.
        return new byte[]{
                this.firstByte,
                this.secondByte,
                this.thirdByte
        };
    }

    @Override
    public String toString() {
        StringWriter sw = new StringWriter();
        sw.write("CVM Results: ");
        // After reset the rule and condition print as "null".
        sw.write(" Rule: " + (rule == null ? null : rule.name()));

        sw.write(" Condition: " + (this.cvmCondition == null ? null : this.cvmCondition.name()));

        sw.write(" Result: " + this.getCVMResults());

        return sw.toString();
    }

    /**
     * Bit 0x40 of the first byte clear means a failed CVM fails cardholder verification; set means
     * the next rule is tried.
     */
    public final boolean failCardholderVerificationIfThisCVMIsUnsuccessful() {
        return (firstByte & 0x40) == 0x00;
    }

    public final boolean applySucceedingCVRuleIfThisCVMIsUnsuccessful() {
        return (firstByte & 0x40) == 0x40;
    }


    /**
     * The code tests mask with 0x3F, so bits 0x40 and 0x80 never affect which code matches.
     */
    public final boolean failCVMProcessing() {
        return (firstByte & 0x3F) == 0x0;
    }


    public final boolean plaintextPINVerificationPerformedByICC() {
        return (firstByte & 0x3F) == 0x1;
    }


    public final boolean encipheredPINVerifiedOnline() {
        return (firstByte & 0x3F) == 0x2;
    }


    public final boolean plaintextPINVerificationPerformedByICCAndSignature_paper_() {
        return (firstByte & 0x3F) == 0x3;
    }


    public final boolean encipheredPINVerificationPerformedByICC() {
        return (firstByte & 0x3F) == 0x4;
    }


    public final boolean encipheredPINVerificationPerformedByICCAndSignature_paper_() {
        return (firstByte & 0x3F) == 0x5;
    }


    public final boolean signature_paper_() {
        return (firstByte & 0x3F) == 0x1E;
    }

    public final boolean noCVMRequired() {
        return (firstByte & 0x3F) == 0x1F;
    }


    /**
     * True only for the three signature-bearing rules when the third byte is 0, the unknown
     * result.
     */
    public final boolean isSignatureRequired(){
        return  (this.rule == CVRule.Rule.SIGNATURE_ON_PAPER || this.rule == CVRule.Rule.ENCIPHERED_PIN_VERIFIED_BY_ICC_AND_SIGNATURE_ON_PAPER ||
            this.rule == CVRule.Rule.PLAINTEXT_PIN_VERIFIED_BY_ICC_AND_SIGNATURE_ON_PAPER)?(0x0 == thirdByte):false;
    }
}
