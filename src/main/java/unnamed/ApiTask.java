/*
 * Describes one queued API call, either read from a database row by fromCursor or made by create.
 * The request object is stored in encodedRequest as URL-safe Base64 of its serialized bytes.
 * getRequestObject decodes it lazily and then caches it.
 */
package unnamed;

import android.database.Cursor;
import android.util.Base64;

import com.talnorio.androidclient.talnorio;

import java.util.Date;

public class ApiTask {

    public int id;
    public String name;
    public String apiPath;
    public String description;
    public String encodedRequest;
    /**
     * Milliseconds since the epoch; create stamps the current time.
     */
    public long createdDate;

    private BaseRequest requestObject;

    static ApiTask fromCursor(Cursor cursor) {
        ApiTask task = new ApiTask();

        task.id = cursor.getInt(cursor.getColumnIndex("id"));
        task.name = cursor.getString(cursor.getColumnIndex("name"));
        // Column names differ from field names here: api and, below, request.
        task.apiPath = cursor.getString(cursor.getColumnIndex("api"));
        task.encodedRequest = cursor.getString(cursor.getColumnIndex("request"));
        task.description = cursor.getString(cursor.getColumnIndex("description"));
        task.createdDate = cursor.getLong(cursor.getColumnIndex("createdDate"));

        return task;
    }

    public static ApiTask create(String name, String apiPath, BaseRequest request, String description) {
        ApiTask task = new ApiTask();
        task.name = name;
        task.apiPath = apiPath;
        task.description = description;
        task.createdDate = new Date().getTime();
        // The pending id is set before setRequestObject so that it is part of the encoded bytes.
        request.setPendingId(talnorio.getInstance().getAppComponent().generateNextCgid());
        task.setRequestObject(request);
        return task;
    }

    private ApiTask() {
    }

    public BaseRequest getRequestObject() {
        // Decoded once; after that the cached object is returned even if encodedRequest is
        // reassigned, so change the request through setRequestObject.
        if (requestObject == null && encodedRequest != null) {
            requestObject = (BaseRequest) SerializationUtils.deserialize(Base64.decode(encodedRequest, Base64.URL_SAFE));
        }

        return requestObject;
    }

    public void setRequestObject(BaseRequest newRequest) {
        requestObject = newRequest;
        encodedRequest = Base64.encodeToString(SerializationUtils.serialize(newRequest), Base64.URL_SAFE);
    }

    @Override
    public String toString() {
        return "{ ApiTask: \n" + "[Id - " + id + " ],\n"
                + "[Name - " + name + " ],\n"
                + "[Api - " + apiPath + " ],\n"
                + "[Description - " + description + " ],\n"
                + "[Timestamp - " + new Date(createdDate) + " ] }";
    }
}
