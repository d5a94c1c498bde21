/*
 * Chooses the modifiedSince timestamp sent to the summary endpoint, from the last refresh time or
 * the merchant's alert setting.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;

import java.util.Date;

public class SummaryRequest extends BaseRequest {

	@Expose
	@SerializedName("modifiedSince")
	private final String modifiedSince;

	public SummaryRequest(Date lastRefresh) {
		// An explicit last refresh time takes precedence and is formatted as given.
		if (lastRefresh != null) {
			modifiedSince = DateFormats.formatDateTime(lastRefresh);
		} else {
			MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
			// With no refresh time, only merchants set to AlertSound get a start time in the past;
			// all others send null.
			if (merchantData.getNewOrdersAlert() == MerchantData.NewOrdersAlert.AlertSound) {
				// 3 дні.
				modifiedSince = DateFormats.formatDateTime(DateFormats.daysFromNow(-3));
			} else {
				modifiedSince = null;
			}
		}
	}
}
