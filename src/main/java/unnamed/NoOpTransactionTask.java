/*
 * A terminal feature that reports itself unavailable yet connected, returns no print session from
 * execute and does nothing on init.
 */
package unnamed;

/**
 * Feature that does nothing and is never available.
 */
public class NoOpTransactionTask extends TerminalFeature {

    @Override
    protected PermissionRequester createConfig() {
        return PermissionRequester.Companion.create();
    }

    @Override
    public PrintSession execute(PrintCallback printCallback) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void  init() {

    }
}
