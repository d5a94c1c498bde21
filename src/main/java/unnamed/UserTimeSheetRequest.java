/*
 * Request body that names a single user time sheet by id; the id is written to JSON under
 * "userTimeSheetId" and fixed at construction.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserTimeSheetRequest extends BaseRequest {

    @SerializedName("userTimeSheetId")
    @Expose
    private final Long userTimeSheetId;

    public UserTimeSheetRequest(Long id)
    {
        this.userTimeSheetId = id;
    }
}
