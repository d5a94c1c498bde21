/*
 * Request body carrying a list of printers under the printers key, used both to add and to edit
 * printers.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrinterAddRequest extends BaseRequest {

    @Expose
    @SerializedName("printers")
    private final List<PrinterInfo> printers;

    public PrinterAddRequest(final List<PrinterInfo> list) {
        printers = list;
    }

}
