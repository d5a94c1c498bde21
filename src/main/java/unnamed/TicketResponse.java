/*
 * Returns the ticket number parsed from the ticket key, or null when it is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TicketResponse extends BaseResponse {

	@Expose
	@SerializedName("ticket")
	private Integer ticket;

	public Integer getTicket() {
		return ticket;
	}
}
