/*
 * Response carrying the server's printer list under the printers key, returned by every printer
 * endpoint.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PrinterListResponse extends BaseResponse{

    @Expose
    @SerializedName("printers")
    private ArrayList<PrinterInfo> printers;

    public ArrayList<PrinterInfo> getPrinters(){
        return printers;
    }
}
