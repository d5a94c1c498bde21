/*
 * Dialog fragment whose subclasses add Rx subscriptions to one shared CompositeDisposable, which
 * onDestroy clears and disposes before normal teardown.
 */
package unnamed;

import androidx.fragment.app.DialogFragment;
import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseDialogFragment2 extends DialogFragment {

	protected final CompositeDisposable disposables = new CompositeDisposable();

	@Override
	public void onDestroy() {
		disposables.clear();
		disposables.dispose();
		super.onDestroy();
	}
}
