/*
 * Plain holder for a choice's text, description and attached data.
 */
package unnamed;

public class ChoiceItem {
    public String text = "";
    public String description = "";
    public Object data = null;

    private ChoiceItem() {
    }
}
