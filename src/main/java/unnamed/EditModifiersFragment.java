/*
 * Lists the menu's modifiers in a vertical list with dividers, filled from ModifiersViewModel
 * LiveData through onChanged. Tapping a row opens EditModifierDialog inside a NavDialogFragment
 * for that modifier. getOptionLabels serves the new-modifier menu: it either opens an editor for a
 * new typed modifier or returns the menu's labels.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.menu.edit.EditMenuModifiersAdapter;

import java.util.ArrayList;

public class EditModifiersFragment extends BaseFragment implements ModifierSource<Modifier>, Observer<ArrayList<Modifier>> {

    private EditMenuModifiersAdapter modifierAdapter;

    @Override
    public void onChanged(ArrayList<Modifier> modifiers) {
        setModifiers(modifiers);
    }

    @Override
    public ModifiersViewModel getViewModel()
    {
        return (ModifiersViewModel) super.getViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The view model must be set here, before onViewCreated casts and observes it.
        setViewModel(new ViewModelProvider(this).get(ModifiersViewModel.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_modifiers_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        RecyclerView modifiersRecyclerView = view.findViewById(R.id.edit_modifiers_recycler_view);

        // The adapter must exist before observation starts below, because onChanged calls
        // setModifiers, which uses modifierAdapter.
        modifierAdapter = new EditMenuModifiersAdapter(this::onModifierSelected);

        modifiersRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        modifiersRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        modifiersRecyclerView.setAdapter(modifierAdapter);

        // Observing with the view's lifecycle owner stops updates when the view is destroyed,
        // while the fragment itself may remain.
        getViewModel().getModifiersLiveData().observe(getViewLifecycleOwner(), this);
    }

    private void onModifierSelected(int modifierOffset)
    {
        // The row offset is resolved through the view model, so it indexes the view model's
        // current modifier list.
        showModifierDialog(getViewModel().getModifier(modifierOffset));
    }

    private void showModifierDialog(Modifier modifier)
    {
        Bundle bundle = new Bundle();

        // A null modifier gives an empty bundle with no "modifier" entry.
        if (modifier != null) {
            bundle.putSerializable("modifier", modifier);
        }

        NavDialogFragment.create(UiEnums.ThemeMode.Light, EditModifierDialog.class, bundle).show(getChildFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    public void setModifiers(ArrayList<Modifier> modifiers) {
        modifierAdapter.setModifiers(modifiers);
    }

    @Override
    public ArrayList<String> getOptionLabels(int option) {
		// Options 0-2 open a new modifier of that type,
		//  any other value returns the labels for the menu button

        ArrayList<String> menuLabels = new ArrayList<>();

        switch(option)
        {
            case 0:
                // New variations require the BASIC_PRODUCTS feature; without it an upgrade message
                // is shown and no dialog opens.
                if ( !talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("BASIC_PRODUCTS") ) {
                 showMessage(getString(R.string.Alert_UpgradeForBasicProduts));
                 return null;
                }
                showModifierDialog(new Modifier("VARIATION"));
                break;

            case 1:
                showModifierDialog(new Modifier("ADDON"));
                break;

            case 2:
                showModifierDialog(new Modifier("EXCLUSION"));
                break;

            default:
                // The label order matches the option numbers: label 0 is a variation, 1 an add-on
                // and 2 an exclusion.
                menuLabels.add(getString(R.string.NewVariation));
                menuLabels.add(getString(R.string.NewAddOn));
                menuLabels.add(getString(R.string.NewExclusion));
                return menuLabels;
        }

        return null;
    }
}
