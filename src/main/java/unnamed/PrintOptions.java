/*
 * Holds print-formatting flags, a label and a list of integer codes as plain properties, with a
 * constructor that sets the defaults. Each setter with a payment-screen name forwards to one
 * generic property setter, so both sets of names write the same fields.
 */
package unnamed;

import java.util.ArrayList;

public class PrintOptions {
    private boolean feedEnabled;

    public boolean getFeedEnabled() {
        return feedEnabled;
    }

    public void setFeedEnabled(boolean feedEnabled) {
        this.feedEnabled = feedEnabled;
    }

    private boolean cutEnabled;

    public boolean getCutEnabled() {
        return cutEnabled;
    }

    public void setCutEnabled(boolean cutEnabled) {
        this.cutEnabled = cutEnabled;
    }

    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private boolean reverse;

    public boolean getReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Null until setCodes or setPositionsWithZero is called, since the constructor sets it to
     * null.
     */
    private ArrayList<Integer> codes;

    public ArrayList<Integer> getCodes() {
        return codes;
    }

    public void setCodes(ArrayList<Integer> codes) {
        this.codes = codes;
    }

    private boolean bold;

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    private boolean underline;

    public boolean getUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    private boolean invert;

    public boolean getInvert() {
        return invert;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    // The names the payment screen sets these options by.
    public void setCopyDescriptor(String copyDescriptor) { setLabel(copyDescriptor); }
    /**
     * The Boolean is unboxed when forwarded, so passing null throws a NullPointerException; the
     * same holds for setShowImportantInfo.
     */
    public void setShowItemDetails(Boolean showItemDetails) { setCutEnabled(showItemDetails); }
    public void setShowImportantInfo(Boolean showImportantInfo) { setReverse(showImportantInfo); }
    public void setSplitReceipt(boolean splitReceipt) { setFeedEnabled(splitReceipt); }
    /**
     * Stores the caller's list itself, so later changes to that list show through getCodes.
     */
    public void setPositionsWithZero(ArrayList<Integer> positions) { setCodes(positions); }
    public void setFinalReceipt(boolean finalReceipt) { setBold(finalReceipt); }
    public void setCutPaper(boolean cutPaper) { setUnderline(cutPaper); }

    /**
     * Defaults: cut, reverse and underline on; feed, bold and invert off; label and codes null.
     */
    public PrintOptions () {
        setCutEnabled(true);
        setFeedEnabled(false);
        setReverse(true);
        setBold(false);
        setUnderline(true);
        setInvert(false);
        setLabel(null);
        setCodes(null);
    }
}
