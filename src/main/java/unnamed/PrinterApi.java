package unnamed;

import com.talnorio.androidclient.talnorio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Printer endpoints. The async variants report through callbacks; the Blocking ones run on the
 * calling thread.
 */
public class PrinterApi {
    interface PrinterService {
        @Get("/printer/getallprinters")
        ApiCall<PrinterListResponse> getAllPrinters(@ParamMarker DeviceRequest request);

        @Post("/printer/addprinters")
        ApiCall<PrinterListResponse> addPrinters(@ParamMarker PrinterAddRequest request);

        @Post("/printer/editprinters")
        ApiCall<PrinterListResponse> editPrinters(@ParamMarker PrinterAddRequest request);

        @Post("/printer/deleteprinters")
        ApiCall<PrinterListResponse> deletePrinters(@ParamMarker PrinterDeleteRequest request);

        @Post("/printer/assignreceiptprinters")
        ApiCall<PrinterListResponse> assignReceiptPrinters(@ParamMarker PrinterAssignRequest request);

        @Post("/printer/excludeorderprinters")
        ApiCall<PrinterListResponse> excludeOrderPrinters(@ParamMarker PrinterAssignRequest request);

    }

    /**
     * A service is created on every call from the primary client.
     */
    private static PrinterService getPrinterService() {
        return ApiClients.getPrimaryClient().create(PrinterService.class);
    }

    public static ApiResponse<PrinterListResponse> getAllPrinters() throws IOException {
        DeviceRequest r = new DeviceRequest();
        return getPrinterService().getAllPrinters(r).execute();
    }

    /**
     * Unlike edit and delete, this updates the local settings store, and only when HTTP succeeds
     * and the body reports OK.
     */
    public static void addPrinters(ArrayList<PrinterInfo> newPrinters, final ApiCallback<PrinterListResponse> callback) {
        PrinterAddRequest r = new PrinterAddRequest(newPrinters);
        getPrinterService().addPrinters(r).enqueue(new ApiCallback<PrinterListResponse>() {
            @Override
            public void onResponse(ApiCall<PrinterListResponse> apiCall, ApiResponse<PrinterListResponse> response) {
                if (response.isSuccessful()) {
                    PrinterListResponse r = response.body();
                    if (r.isResponseOK()) {
                        talnorio.getInstance().getSettingsStore().setPrinters(r.getPrinters());
                    }
                }

                // Runs on every response, after the store update; a null callback is allowed.
                if (callback != null)
                    callback.onResponse(apiCall, response);
            }

            @Override
            public void onFailure(ApiCall<PrinterListResponse> apiCall, Throwable e) {
                // Logs the request URL before the error so the failing endpoint shows up.
                Logger.debug(apiCall.request().url().toString());
                Logger.debugThrowable(e);
                if (callback != null)
                    callback.onFailure(apiCall, e);
            }
        });
    }

    public static void editPrinters(ArrayList<PrinterInfo> newPrinters, final ApiCallback<PrinterListResponse> callback) {
        PrinterAddRequest r = new PrinterAddRequest(newPrinters);
        // No local store update here; the result only reaches the callback through WeakCallback.
        getPrinterService().editPrinters(r).enqueue(new WeakCallback<PrinterListResponse>(callback));
    }

    public static void deletePrinters(ArrayList<Long> printersToDelete, final ApiCallback<PrinterListResponse> callback) {
        PrinterDeleteRequest r = new PrinterDeleteRequest(printersToDelete);
        getPrinterService().deletePrinters(r).enqueue(new WeakCallback<PrinterListResponse>(callback));
    }

    /**
     * Synchronous; throws IOException and does not touch the settings store.
     */
    public static ApiResponse<PrinterListResponse> addPrintersBlocking(List<PrinterInfo> newPrinters) throws IOException {
        PrinterAddRequest r = new PrinterAddRequest(newPrinters);
        return getPrinterService().addPrinters(r).execute();
    }

    public static ApiResponse<PrinterListResponse> editPrintersBlocking(List<PrinterInfo> printersToEdit) throws IOException {
        PrinterAddRequest r = new PrinterAddRequest(printersToEdit);
        return getPrinterService().editPrinters(r).execute();
    }

    /**
     * Wraps one printer in a list. A Talnorio station gives an empty request.
     */
    public static ApiResponse<PrinterListResponse> assignReceiptPrinter(PrinterInfo printerInfo) throws IOException {
        ArrayList<PrinterInfo> list = new ArrayList<>();
        list.add(printerInfo);
        PrinterAssignRequest assignRequest = new PrinterAssignRequest(list);
        return getPrinterService().assignReceiptPrinters(assignRequest).execute();
    }

    public static void excludeOrderPrinters(ArrayList<PrinterInfo> printerList, final ApiCallback<PrinterListResponse> callback){
        PrinterAssignRequest assignRequest = new PrinterAssignRequest(printerList);
        getPrinterService().excludeOrderPrinters(assignRequest).enqueue(new WeakCallback<PrinterListResponse>(callback));
    }

}
