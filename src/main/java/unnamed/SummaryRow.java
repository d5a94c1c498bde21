/*
 * Immutable row for a summary list, holding a type, a label, a display value, an attached item and
 * a bold flag. All of them are set once in the constructor.
 */
package unnamed;

public class SummaryRow {
    private final SummaryRowType type;
    private final String name;
    private final String value;
    /**
     * Typed as Object, so a reader must cast the attached item itself.
     */
    private final Object item;
    private final boolean bold;

    public SummaryRow(SummaryRowType type, String name, String value, Object item, boolean isBold) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.item = item;
        this.bold = isBold;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isBold() {
        return bold;
    }

    public SummaryRowType getType() {
        return type;
    }

    public Object getItem() {
        return item;
    }

    public enum SummaryRowType {Discount, Subtotal, DiscountSum, ServiceCharge, Tax, Total, Tip}
}
