/*
 * Holds the reason, note and admin PIN that go with a void, serialized by Gson. The reason is
 * stored as one of three wire strings and converted to and from the VoidReason enum. Any other
 * string, including an empty one, maps to None, and None maps back to an empty string. A new
 * instance starts with the changed-mind reason and an empty note and PIN.
 */
package com.talnorio.androidclient.model.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VoidInfo implements Serializable {
    public static final String VOID_REASON_CHANGED_MIND = "CUSTOMERCHANGEMIND";
    public static final String VOID_REASON_MISTAKE = "EMPLOYEEMISTAKE";
    public static final String VOID_REASON_OTHER = "OTHER";

    @SerializedName("voidReason")
    @Expose
    private String voidReasonStr = VOID_REASON_CHANGED_MIND;

    @SerializedName("voidNote")
    @Expose
    private String voidNote = "";

    @SerializedName("adminPin")
    @Expose
    private String adminPin = "";

    public VoidInfo() {
    }

    public String getVoidReasonStr() {
        // Null is stored as empty, because getVoidReason switches on this string and a switch on a
        // null String throws NullPointerException.
        if (voidReasonStr == null) voidReasonStr = "";
        return voidReasonStr;
    }

    public void setVoidReasonStr(String voidReasonStr) {
        this.voidReasonStr = voidReasonStr;
    }

    public String getVoidNote() {
        return voidNote;
    }

    public void setVoidNote(String voidNote) {
        this.voidNote = voidNote;
    }

    public String getAdminPin() {
        return adminPin;
    }

    public void setAdminPin(String adminPin) {
        this.adminPin = adminPin;
    }


    public VoidReason getVoidReason() {
        // Unrecognized or empty strings fall through to None.
        switch (getVoidReasonStr()) {
            case VOID_REASON_CHANGED_MIND:
                return VoidReason.ChangedMind;
            case VOID_REASON_MISTAKE:
                return VoidReason.Mistake;
            case VOID_REASON_OTHER:
                return VoidReason.Other;
            default:
                return VoidReason.None;
        }
    }

    public void setVoidReason(VoidReason voidReason) {
        // voidReason must not be null, since a switch on a null enum throws NullPointerException.
        switch (voidReason) {
            case ChangedMind:
                setVoidReasonStr(VOID_REASON_CHANGED_MIND);
                break;
            case Mistake:
                setVoidReasonStr(VOID_REASON_MISTAKE);
                break;
            case Other:
                setVoidReasonStr(VOID_REASON_OTHER);
                break;
            default:
                setVoidReasonStr("");
        }
    }

    public enum VoidReason {
        ChangedMind,
        Mistake,
        Other,
        None;
    }
}
