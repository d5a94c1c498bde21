/*
 * Client calls for the printer endpoints. Each builds the matching request body and sends it
 * through a Retrofit service created from the primary API client. The add, edit, delete and
 * exclude methods run asynchronously and hand the result to a callback. getAllPrinters,
 * assignReceiptPrinter and the Blocking variants run on the calling thread and return the raw
 * Retrofit response. Only the asynchronous addPrinters also writes the returned printer list into
 * the app's printer manager.
 */
package unnamed;

import com.talnorio.androidclient.talnorio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class PrinterApi {
    /**
     * Retrofit endpoint definitions. Every call returns the full printer list response, and all of
     * them except the fetch use PUT.
     */
    interface PrinterService {
        @POST("/printer/getallprinters")
        Call<PrinterListResponse> getAllPrinters(@Body BaseRequest request);

        @PUT("/printer/addprinters")
        Call<PrinterListResponse> addPrinters(@Body PrinterAddRequest request);

        @PUT("/printer/editprinters")
        Call<PrinterListResponse> editPrinters(@Body PrinterAddRequest request);

        @PUT("/printer/deleteprinters")
        Call<PrinterListResponse> deletePrinters(@Body PrinterDeleteRequest request);

        @PUT("/printer/assignreceiptprinters")
        Call<PrinterListResponse> assignReceiptPrinters(@Body PrinterAssignRequest request);

        @PUT("/printer/excludeorderprinters")
        Call<PrinterListResponse> excludeOrderPrinters(@Body PrinterAssignRequest request);

    }

    /**
     * Builds a new service proxy from the primary client on each call instead of caching one.
     */
    private static PrinterService getPrinterService() {
        return ApiClient.getPrimaryClient().create(PrinterService.class);
    }

    /**
     * Sends an empty base request and blocks until the server answers. It throws IOException on
     * network failure, so it has to run off the Android main thread.
     */
    public static Response<PrinterListResponse> getAllPrinters() throws IOException {
        BaseRequest r = new BaseRequest();
        return getPrinterService().getAllPrinters(r).execute();
    }

    public static void addPrinters(ArrayList<PrinterInfo> newPrinters, final Callback<PrinterListResponse> callback) {
        PrinterAddRequest r = new PrinterAddRequest(newPrinters);
        getPrinterService().addPrinters(r).enqueue(new Callback<PrinterListResponse>() {
            @Override
            public void onResponse(Call<PrinterListResponse> apiCall, Response<PrinterListResponse> response) {
                // The printer manager is updated only when the HTTP status is successful and the
                // body reports OK. Any other outcome still reaches the caller's callback
                // unchanged.
                if (response.isSuccessful()) {
                    PrinterListResponse r = response.body();
                    if (r.isResponseOK()) {
                        talnorio.getInstance().getPrinterManager().setPrinters(r.getPrinters());
                    }
                }

                if (callback != null)
                    callback.onResponse(apiCall, response);
            }

            @Override
            public void onFailure(Call<PrinterListResponse> apiCall, Throwable e) {
                // Logs the failed URL and the error before forwarding, so the failure is recorded
                // even when no callback was given.
                Logger.debug(apiCall.request().url().toString());
                Logger.debugThrowable(e);
                if (callback != null)
                    callback.onFailure(apiCall, e);
            }
        });
    }

    public static void editPrinters(ArrayList<PrinterInfo> newPrinters, final Callback<PrinterListResponse> callback) {
        PrinterAddRequest r = new PrinterAddRequest(newPrinters);
        // Unlike addPrinters, editing does not refresh the printer manager here; the response goes
        // only to the callback.
        getPrinterService().editPrinters(r).enqueue(new WeakCallback<PrinterListResponse>(callback));
    }

    public static void deletePrinters(ArrayList<Long> printersToDelete, final Callback<PrinterListResponse> callback) {
        PrinterDeleteRequest r = new PrinterDeleteRequest(printersToDelete);
        getPrinterService().deletePrinters(r).enqueue(new WeakCallback<PrinterListResponse>(callback));
    }

    /**
     * Synchronous add that does not update the printer manager, so the returned list is applied
     * only if the caller does so.
     */
    public static Response<PrinterListResponse> addPrintersBlocking(List<PrinterInfo> newPrinters) throws IOException {
        PrinterAddRequest r = new PrinterAddRequest(newPrinters);
        return getPrinterService().addPrinters(r).execute();
    }

    public static Response<PrinterListResponse> editPrintersBlocking(List<PrinterInfo> printersToEdit) throws IOException {
        PrinterAddRequest r = new PrinterAddRequest(printersToEdit);
        return getPrinterService().editPrinters(r).execute();
    }

    /**
     * Wraps one printer in a list. A Talnorio station gives an empty request.
     */
    public static Response<PrinterListResponse> assignReceiptPrinter(PrinterInfo printerInfo) throws IOException {
        ArrayList<PrinterInfo> list = new ArrayList<>();
        list.add(printerInfo);
        PrinterAssignRequest assignRequest = new PrinterAssignRequest(list);
        return getPrinterService().assignReceiptPrinters(assignRequest).execute();
    }

    public static void excludeOrderPrinters(ArrayList<PrinterInfo> printerList, final Callback<PrinterListResponse> callback){
        // The request filters out station printers, and each remaining entry carries its own
        // excluded flag to the server.
        PrinterAssignRequest assignRequest = new PrinterAssignRequest(printerList);
        getPrinterService().excludeOrderPrinters(assignRequest).enqueue(new WeakCallback<PrinterListResponse>(callback));
    }

}
