/*
 * Reads count and newCount from the nested summary object; the outer getters delegate to Summary.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SummaryResponse extends BaseResponse {

	@Expose
	@SerializedName("summary")
	private Summary summary;


	class Summary {
		@Expose
		@SerializedName("count")
		private Integer count;

		@Expose
		@SerializedName("newCount")
		private Integer newCount;

		/**
		 * Unboxes the Integer, so a missing count throws NullPointerException; getNewCount behaves
		 * the same way.
		 */
		public int getCount() {
			return count;
		}

		public int getNewCount() {
			return newCount;
		}
	}

	/**
	 * Also throws NullPointerException when the summary object itself was absent.
	 */
	public int getCount() {
		return summary.getCount();
	}

	public int getNewCount() {
		return summary.getNewCount();
	}
}
