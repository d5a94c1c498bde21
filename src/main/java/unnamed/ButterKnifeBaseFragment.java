package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class ButterKnifeBaseFragment extends BaseDialogFragment2 {
    private Unbinder unbinder;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is only set in onViewCreated, so it is null when no view was created.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
