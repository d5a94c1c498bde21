/*
 * Dialog that switches the server environment the app talks to. The list's click position becomes
 * an EnvironmentType by ordinal, so the adapter's rows must follow that enum's declaration order.
 * Choosing an environment calls resetCgid only when it differs from the current one, and sets the
 * region to EU for EU_Prod and EU1_Dev or to NA otherwise. It then saves the choice, posts
 * ServerChangedEvent on the default EventBus and closes the dialog.
 */
package com.talnorio.androidclient.ui.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import unnamed.AppData;
import unnamed.BaseDialogFragment3;
import org.greenrobot.eventbus.EventBus;
import unnamed.ServerEnvironment;
import unnamed.ServerListAdapter;

public class ChangeServerDialog extends BaseDialogFragment3 {

    /**
     * Carries no data; subscribers only learn that a new environment was saved. Its constructor is
     * package-private, so only code in this package can create it.
     */
    public static class ServerChangedEvent {
        ServerChangedEvent() {}
    }

    @BindView(R.id.server_list_recycler_view) RecyclerView serverList;
    @BindView(R.id.server_list_custom_edit_text) EditText customEditText;

    public static ChangeServerDialog newInstance() {
        return new ChangeServerDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        return inflater.inflate(R.layout.server_list_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle args) {
        super.onViewCreated(view, args);

        // Prefills the URL field with the saved custom server, so it can be kept or edited before
        // Custom is picked.
        String customServer = ServerEnvironment.getCustomServerUrl(view.getContext());

        customEditText.setText(customServer);

        ServerListAdapter adapter = new ServerListAdapter();
        serverList.setLayoutManager(new LinearLayoutManager(getContext()));
        serverList.setAdapter(adapter);

        setupServerList(adapter, customServer);
    }

    private void setupServerList(ServerListAdapter adapter, String customServer) {
        adapter.setClickListener( (v, position) -> onServerSelected(v, position));
    }

    private void onServerSelected(View v, int position) {
        // values()[position] throws if the position is past the end of the enum.
        ServerEnvironment env = ServerEnvironment.getEnvironment(ServerEnvironment.EnvironmentType.values()[position]);
        ServerEnvironment current =  ServerEnvironment.getCurrent(getContext());
        // Picking the environment that is already current skips resetCgid.
        if(env.environmentType != current.environmentType ) {
            talnorio.getInstance().getAppComponent().resetCgid();
        }

        switch(env.environmentType) {
            case EU_Prod:
            case EU1_Dev:
                AppData.setRegion(AppData.Region.EU);
                break;
            default:
                AppData.setRegion(AppData.Region.NA);
        }

        // Custom also saves the URL typed in the URL field, which it makes focusable.
        if(env.environmentType == ServerEnvironment.EnvironmentType.Custom) {
            customEditText.setFocusable(true);
            ServerEnvironment.saveCustomServerUrl(getContext(), customEditText.getText().toString());
        }
        // Saved after the region and the custom URL. The event is posted next and the dialog
        // closed.
        ServerEnvironment.saveEnvironment(getContext(), env);
        EventBus.getDefault().post(new ServerChangedEvent());
        dismiss();
    }

}
