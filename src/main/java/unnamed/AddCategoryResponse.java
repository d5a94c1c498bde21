/*
 * Response body adding a Long id read from JSON key "id". EmployeeApi.addEmployee reads its reply
 * through this type too.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddCategoryResponse extends BaseResponse {
    @Expose
    @SerializedName("id")
    private Long id;

    public Long getId() {
        return id;
    }
}
