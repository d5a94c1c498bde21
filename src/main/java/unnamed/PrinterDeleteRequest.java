/*
 * Request body carrying the ids of printers to delete under the printers key. Unlike the other
 * printer requests, it does not extend BaseRequest.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrinterDeleteRequest {
    @Expose
    @SerializedName("printers")
    private final List<Long> printerIds;

    public PrinterDeleteRequest(List<Long> list) {
        printerIds = list;
    }
}
