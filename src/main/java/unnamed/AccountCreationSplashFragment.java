/*
 * Shows the account creation splash as a sized dialog: onCreateView inflates the
 * account_creation_splash layout and returns it, and onViewCreated adds nothing beyond the
 * superclass.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnorio.androidclient.R;

public class AccountCreationSplashFragment extends SizedDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot returns the inflated layout unattached, as onCreateView
        // requires; the fragment framework adds it to the container itself.
        View rootView = inflater.inflate(
                R.layout.account_creation_splash, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
