/*
 * Provides the base class for settings screens: a fragment with a title bar, an action-button row
 * and a sticky-header list whose rows come from createItems. A host implementing SettingsHost is
 * picked up in onAttach and held weakly, and the title's back action and subclasses reach it
 * through getSettingsDelegate. The list is refilled through ThreadUtil.runInBackground on every
 * resume and on every MessageEvent posted while the fragment is started. Adapter clicks and
 * changes are forwarded to empty hooks that subclasses override.
 */
package com.talnorio.androidclient.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.TitleLayout;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseFragment;
import unnamed.DataItemHolder;
import unnamed.SettingsSection;
import org.greenrobot.eventbus.EventBus;
import unnamed.MessageEvent;
import unnamed.SettingsAdapter;
import unnamed.SettingsFragment;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ThreadUtil;
import unnamed.UiEnums;

public class BaseSettingsFragment
    extends BaseFragment
    implements SettingsAdapter.SettingsAdapterListener
{
    /**
     * Replaced by a new adapter on every setupRecyclerView call, so code holding an older
     * reference writes to an adapter the list no longer shows.
     */
    public SettingsAdapter settingsAdapter;

    /**
     * These fields are bound with optional lookups and are null when the inflated layout lacks the
     * id, yet onViewCreated uses titleLayout and recyclerView without a null check.
     */
    @BindView(R.id.base_settings_title_layout) protected TitleLayout titleLayout;
    @BindView(R.id.base_settings_action_buttons_layout) protected LinearLayout actionButtonsLayout;
    @BindView(R.id.base_settings_recycler_view) protected RecyclerView recyclerView;

    @BindView(R.id.base_settings_action_edit) protected ImageView editButton;
    @BindView(R.id.base_settings_action_add)  protected ImageView addButton;

    /**
     * Implemented by the activity that swaps settings screens; fragments call it to change
     * section, push another screen or go back.
     */
    public interface SettingsHost extends BaseFragment.FragmentDelegate {
        void selectSection(SettingsFragment.SettingsSection section);
        void showFragment(BaseSettingsFragment fragment, boolean backwards);
        void goBack();
        SettingsFragment.SettingsSection getSelectedSection();
    }

    /**
     * Returns the host only while the weak reference still holds an object that implements
     * SettingsHost, and null otherwise, so every caller must null-check the result.
     */
    public SettingsHost getSettingsDelegate() {
        return delegate!=null && delegate.get() instanceof SettingsHost ? (SettingsHost)delegate.get() : null;
    }
    public void setSettingsDelegate(SettingsHost settingsDelegate) {
        // Passing null clears the reference instead of wrapping null.
        this.delegate = settingsDelegate !=null ? new WeakReference<>(settingsDelegate) : null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.base_settings_fragment, viewGroup, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleLayout.setColorScheme(UiEnums.ThemeMode.Light);
        // The title's back action goes to the host, and is silently ignored when no host is
        // attached.
        titleLayout.setDelegate(this::onTitleBackPressed);

        setupRecyclerView();
    }

    private void onTitleBackPressed() {
        final SettingsHost settingsHost = getSettingsDelegate();
        if (settingsHost!=null) {
            settingsHost.goBack();
        }
    }

    protected void setupRecyclerView() {
        // A fresh adapter drops all previously loaded sections; rebuildAdapter depends on this to
        // start from an empty list.
        settingsAdapter = new SettingsAdapter(this);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(settingsAdapter);
    }

    @Override public void onStart() {
        super.onStart();

        // EVENT BUS
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        super.onStop();

        // EVENT BUS
        EventBus.getDefault().unregister(this);
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen always shows current data.
        loadData();
    }

    // Public Interface Methods. . .
    @SuppressWarnings("WeakerAccess")
    public void loadData() {
        // Refills the existing adapter; reloadData instead swaps in a new adapter before filling
        // it.
        ThreadUtil.runInBackground(this::applyLoadedData);
    }

    protected void reloadData() {
        ThreadUtil.runInBackground(this::rebuildAdapter);
    }

    /**
     * Subclasses override this to supply their sections; the default empty list leaves the screen
     * with no rows.
     */
    protected ArrayList<SettingsSection> createItems()
    {
        return new ArrayList<>();
    }

    private void rebuildAdapter() {
        // The task may run after the fragment is detached or before onViewCreated has created the
        // adapter; both cases skip the update.
        if (isAdded()  &&  settingsAdapter!=null) {
            setupRecyclerView();

            ArrayList<SettingsSection> items = createItems();
            settingsAdapter.setData(items);
        }
    }

    private void applyLoadedData() {
        if (isAdded()  &&  settingsAdapter!=null) {
            ArrayList<SettingsSection> items = createItems();
            settingsAdapter.setData(items);
        }
    }

    // Lifecycle Methods. . .
    @Override public void onAttach(Context context) {
        super.onAttach(context);

        // An attaching context that does not implement SettingsHost clears any host set earlier
        // through setSettingsDelegate.
        setSettingsDelegate(context instanceof SettingsHost ? (SettingsHost)context : null);
    }

    @Override public void onItemClicked(DataItemHolder dataItem) {
        handleItemClicked(dataItem);
    }

    protected void handleItemClicked(DataItemHolder dataItem) {
    }

    /**
     * Selection events are ignored; only clicks and changes reach the subclass hooks.
     */
    @Override public void onItemSelected(DataItemHolder dataItem) {
    }

    @Override public void onItemChanged(DataItemHolder dataItem) {
        handleItemChanged(dataItem);
    }

    protected void handleItemChanged(DataItemHolder dataItem) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        loadData();
    }
}
