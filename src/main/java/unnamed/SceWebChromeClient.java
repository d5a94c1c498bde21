/*
 * Web chrome client that writes each page console message to the Android log and reports it as
 * handled.
 */
package unnamed;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.alnolix.mpos.sdk.SCEFragment;

public class SceWebChromeClient extends WebChromeClient {

    public SceWebChromeClient(SCEFragment fragment) {

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Joins level, message, source and line with '::' under the SecureCardEntry tag. Returning
        // true marks the message as handled.
        Log.d("SecureCardEntry", consoleMessage.messageLevel() + "::" + consoleMessage.message() + "::" + consoleMessage.sourceId() + "::" + consoleMessage.lineNumber());
        return true;
    }
}
