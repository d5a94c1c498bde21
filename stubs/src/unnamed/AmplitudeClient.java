/*
 * Stand-in for the analytics SDK's client (AmplitudeClient, with the copy's short method names),
 * which is not served. It sends nothing to an analytics service: events and user properties go to
 * the device log. Only what AmplitudeLogger calls: initialize, a(event, properties) to log an event
 * and a(properties) to set user properties.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient {
    private String apiKey;

    public AmplitudeClient initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public void a(String eventType, JSONObject eventProperties) {
        Log.d("Amplitude", "event " + eventType + " " + eventProperties + " (key " + apiKey + ")");
    }

    public void a(JSONObject userProperties) {
        Log.d("Amplitude", "user properties " + userProperties + " (key " + apiKey + ")");
    }
}
