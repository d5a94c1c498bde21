package unnamed;

import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment2 extends DialogFragment {

	protected final axt disposables = new axt();

	@Override
	public void onDestroy() {
		// Both calls run before super.onDestroy.
		disposables.clear();
		disposables.dispose();
		super.onDestroy();
	}
}
