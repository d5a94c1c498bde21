/*
 * Sends tax create, update and delete requests and keeps the menu's tax list in step with
 * successful replies. Each method enqueues an asynchronous Retrofit call. On an HTTP success whose
 * body passes isResponseOK, it adds, replaces or removes the tax in the list from
 * talnorio.getInstance().getMenuRegistry().getMenu().getTaxes() before passing the reply to the
 * caller's listener. Failures are logged with the request URL and then forwarded. The local list
 * changes only after the server confirms, and the listener runs after that change.
 */
package unnamed;

import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.talnorio;

import org.apache.commons.collections4.IterableUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class TaxApi {

    // region Api Requests
    interface TaxService {

        @POST("/tax/createtax")
        Call<TaxListResponse> callCreateTax(@Body() TaxSaveRequest data);

        @POST("/tax/updatetax")
        Call<TaxListResponse> callUpdateTax(@Body() TaxSaveRequest data);

        @POST("/tax/deletetax")
        Call<BaseResponse> callDeleteTax(@Body() TaxDeleteRequest data);

    }

    /**
     * Built once when the class loads and shared by all three methods.
     */
    private static TaxService taxService = ApiClient.getPrimaryClient().create(TaxService.class);
    // endregion Api Requests

    // region Tax Manipulation
    public static void addTax(Tax tax, Callback<TaxListResponse> listener) {
        final TaxSaveRequest taxSaveRequest = new TaxSaveRequest(tax);

        taxService.callCreateTax(taxSaveRequest).enqueue(new Callback<TaxListResponse>() {
            @Override
            public void onResponse(Call<TaxListResponse> call, Response<TaxListResponse> response) {

                if (response.isSuccessful()) {
                        TaxListResponse taxResponse = response.body();
                        // Only the first tax in the reply is added; an OK reply with no taxes
                        // leaves the list unchanged.
                        if (taxResponse.isResponseOK() && taxResponse.getTaxes().size() > 0) {
                            talnorio.getInstance().getMenuRegistry().getMenu().getTaxes().add(taxResponse.getTaxes().get(0));
                        }

                }

                // The listener receives every response, HTTP errors and not-OK bodies included,
                // after any list update; a null listener is allowed.
                if (listener != null) {
                    listener.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<TaxListResponse> call, Throwable t) {
                Logger.debug(call.request().url().toString());
                Logger.debugThrowable(t);
                if (listener != null) {
                    listener.onFailure(call, t);
                }
            }
        });
    }

    public static void updateTax(Tax tax, Callback<TaxListResponse> listener) {
        final TaxSaveRequest taxSaveRequest = new TaxSaveRequest(tax);

        taxService.callUpdateTax(taxSaveRequest).enqueue(new Callback<TaxListResponse>() {
            @Override
            public void onResponse(Call<TaxListResponse> call, Response<TaxListResponse> response) {
                if (response.isSuccessful()) {
                    TaxListResponse taxResponse = response.body();
                    if (taxResponse.isResponseOK() && taxResponse.getTaxes().size() > 0) {
                        Tax taxFromServer = taxResponse.getTaxes().get(0);
                        // Finds the cached tax with the same id as the server's copy: a reply for
                        // id 12 matches the element whose id compares equal to 12, and that
                        // element is replaced in place. With no match, indexOf returns -1 and the
                        // list is left alone.
                        int indexToEdit = IterableUtils.indexOf(talnorio.getInstance().getMenuRegistry().getMenu().getTaxes(), t -> isSameTax(taxFromServer, t));
                        if(indexToEdit >= 0){
                            talnorio.getInstance().getMenuRegistry().getMenu().getTaxes().set(indexToEdit, taxFromServer);
                        }
                    }
                }

                if (listener != null) {
                    listener.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<TaxListResponse> call, Throwable t) {
                Logger.debug(call.request().url().toString());
                Logger.debugThrowable(t);
                if (listener != null) {
                    listener.onFailure(call, t);
                }
            }
        });
    }

    private static boolean isSameTax(Tax taxFromServer, Tax t) {
        // compareTo compares id values, so distinct id objects holding the same value count as the
        // same tax.
        return t.getId().compareTo(taxFromServer.getId()) == 0;
    }

    public static void deleteTax(Tax tax, Callback<BaseResponse> listener) {
        // The delete body carries only this tax's id.
        final TaxDeleteRequest request = new TaxDeleteRequest(tax);

        taxService.callDeleteTax(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse taxResponse = response.body();
                    if (taxResponse.isResponseOK()) {
                        // List.remove(Object) drops the first element equal to the tax passed in,
                        // so this depends on that object's equals.
                        talnorio.getInstance().getMenuRegistry().getMenu().getTaxes().remove(tax);
                    }
                }

                if (listener != null) {
                    listener.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Logger.debug(call.request().url().toString());
                Logger.debugThrowable(t);
                if (listener != null) {
                    listener.onFailure(call, t);
                }
            }
        });
    }
    // endregion Tax Manipulation
}
