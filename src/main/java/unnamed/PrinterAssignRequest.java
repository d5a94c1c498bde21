/*
 * Request body listing printers by id with their excluded flag. It is built from printer info
 * objects for the receipt assignment and order exclusion calls.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PrinterAssignRequest extends BaseRequest {

    @Expose
    @SerializedName("printers")
    private final ArrayList<PrinterEntry> printers = new ArrayList<>();

    /**
     * Talnorio station printers are skipped, so the request can carry an empty list.
     */
    public PrinterAssignRequest(ArrayList<PrinterInfo> printList){
        for( PrinterInfo pinfo: printList){
            if(!pinfo.isStationPrinter())
                printers.add(new PrinterEntry(pinfo.getIdentifier(), pinfo.getExcluded()));
        }

    }

    /**
     * Serialized pair of a printer identifier and its excluded flag. The class is non-static, so
     * each entry is tied to its enclosing request.
     */
    class PrinterEntry{
        @Expose
        @SerializedName("id")
        private final  Long id;

        @Expose
        @SerializedName("excluded")
        private final Boolean excluded;

        public PrinterEntry(Long id, Boolean excluded) {
            this.id = id;
            this.excluded = excluded;
        }
    }
}
