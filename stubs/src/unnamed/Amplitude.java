/*
 * Stand-in for the analytics SDK's entry point (Amplitude, named in package unnamed as the app's
 * copy names it), which is not served. Only what AmplitudeLogger calls: getInstance() gives the one
 * client.
 */
package unnamed;

public class Amplitude {
    private static final AmplitudeClient client = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return client;
    }
}
