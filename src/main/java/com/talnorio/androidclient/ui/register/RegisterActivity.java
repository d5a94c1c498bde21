/*
 * Runs the register screen: it hosts menu, order and keypad fragments, looked up by container id,
 * and connects tabs, product search and barcode lookup to a shared RegisterViewModel. Tab,
 * category and search-enabled LiveData values drive the UI through observers registered in
 * onCreate, and the search and barcode paths write their results back into the view model or the
 * menu fragment. onCreate must bind views and fill the tabs array before those observers run, and
 * onResume/onPause attach and detach the query listener and scan listening. onStart/onStop and bus
 * events start and stop one lazily created online order poll timer.
 */
package com.talnorio.androidclient.ui.register;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.cfd.CFDFactory;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OnlineOrderPollTimer;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.FlavorActivity;
import com.talnorio.androidclient.ui.common.TabTitle;
import com.talnorio.androidclient.ui.common.TitleLayout;
import com.talnorio.androidclient.ui.menu.KeypadFragment;
import com.talnorio.androidclient.ui.menu.MenuFragment;
import com.talnorio.androidclient.ui.order.OrderFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import android.animation.AnimatorListenerAdapter;
import unnamed.CategoryEditListener;
import unnamed.CategoryEditView;
import unnamed.ClearOrderEvent;
import unnamed.ClockInHelperKt;
import unnamed.Analytics;
import unnamed.DeviceInfo;
import unnamed.ItemListener;
import unnamed.Logger;
import unnamed.MenuTab;
import unnamed.NewOnlineOrdersAlertEvent;
import unnamed.OnlineOrderPollStartEvent;
import unnamed.PinLogout;
import unnamed.RegisterViewModel;
import unnamed.ResultCallback;
import unnamed.CallbackType;
import org.greenrobot.eventbus.Subscribe;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;
import com.jakewharton.rxbinding2.widget.RxTextView;
import unnamed.ThreadUtil;
import unnamed.UiEnums;
import unnamed.WrappedException;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * The overridden callbacks below are reached through the implemented interfaces; onCreate
 * registers this activity as the order listener of both the menu and keypad fragments.
 */
public final class RegisterActivity extends FlavorActivity implements CategoryEditView, CategoryEditListener, ItemListener {

    // region Members
    private AnimatorSet animatorSet = new AnimatorSet();

    @BindView(R.id.register_title_layout) TitleLayout titleLayout;
    @BindView(R.id.register_logout_user_name) TextView userLabel;

    @BindView(R.id.register_search) SearchView searchView;
    @BindView(R.id.search_close_btn) ImageView searchCancelView;
    @BindView(R.id.search_src_text) AutoCompleteTextView searchEditText;
    @BindView(R.id.search_mag_icon) ImageView searchIcon;

    @BindView(R.id.register_activity_tab_layout) LinearLayout tabLayout;
    /**
     * Indexed by MenuTab.getPosition(); slots for tabs that setupTabs does not wire stay null, so
     * every loop over it checks for null.
     */
    private TabTitle[] tabs;

    @BindView(R.id.register_activity_scan_button) ImageView scanButton;

    /**
     * Taken from ViewModelProvider in onCreate, so its LiveData values outlive a configuration
     * change of this activity.
     */
    RegisterViewModel viewModel;

    /**
     * Created on first use by getOrderPollTimer, which every start and stop path goes through.
     */
    private OnlineOrderPollTimer orderPollTimer;

    /**
     * Set in onResume and cleared in onPause, so typed queries reach the menu registry only while
     * the activity is in the foreground.
     */
    private final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override public boolean onQueryTextChange(String newText) {
            // A null value means the flag was never set and still allows searching; only an
            // explicit false stops the query.
            Boolean enableSearch = viewModel.getSearchEnabled().getValue();
            if (enableSearch != null && !enableSearch) {
                return false;
            }

            int total = talnorio.getInstance().getMenuRegistry().getProductsById().size();
            // On large menus a single character is not searched: with 1500 products, "a" returns
            // here and "ab" searches. With 1000 or fewer products even an empty query is searched.
            if (total > 1000 && newText.length() < 2) {
                Logger.debug("Large menu: skipping first char entered in search " + total);
                return false;
            }

            searchFor(newText);
            // Returning false leaves the SearchView's own handling of the change in place.
            return false;
        }

        @Override public boolean onQueryTextSubmit(String query) {
            return false;
        }

        private void searchFor(String query) {
            // The subscription is added to the inherited disposables collection, tying its
            // lifetime to that collection.
            talnorio.getInstance().getMenuRegistry().searchItems(query, new SingleObserver() {
                @Override
                public void onSuccess(Object results) {
                    // noinspection unchecked
                    setSearchResults((ArrayList<RegisterItem>) results);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                public void setSearchResults(ArrayList<RegisterItem> newResults) {
                    // A null result list becomes an empty list, so the observed item list is
                    // cleared instead of being set to null.
                    ArrayList<RegisterItem> results = newResults == null ? new ArrayList<RegisterItem>() : newResults;
                    viewModel.getRegisterItems().setValue(results);
                }

                @Override
                public void onError(Throwable e) {
                    Logger.debugThrowable(e);
                    // A failed search is logged and then ends the search by simulating a tap on
                    // the search view's close button.
                    searchCancelView.callOnClick();
                }
            });
        }
    };

    @Override public void addItem(WrappedException quantity) { }

    @Override public void removeItem(WrappedException quantity) {
        Logger.warn(quantity.toString());
    }

    @Override public void setFilter(String filter) { }

    @Override public void clearFilter(String filter) {
        searchByBarcode(filter);
    }

    /**
     * Looks up the barcode asynchronously and opens the first matching item in the menu fragment.
     * When nothing matches, it opens the category that was selected at call time instead.
     */
    public void searchByBarcode(String barcode) {
        // Used as the fallback category when no category is selected.
        long lastCategoryId = MenuCategory.SEARCH_CATEGORY_ID;
        MenuCategory selectedCategory = viewModel.getCategorySelection().getValue();
        if (selectedCategory != null) {
            lastCategoryId = selectedCategory.getCategoryId();
        }

        // The category is read first, but an empty or null barcode stops here with no search.
        if (TextUtils.isEmpty(barcode)) {
            return;
        }
        Logger.debug("search barcode " + barcode);

        // Copied to a final local so the observer can capture it; because it is taken before the
        // async search, a category change during the search does not alter the fallback.
        final long categoryId = lastCategoryId;
        talnorio.getInstance().getMenuRegistry().searchItemsAsync(barcode, new Observer() {
            @Override
            public void onNext(Object results) {
                // noinspection unchecked
                handleItems((ArrayList<RegisterItem>) results);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            public void handleItems(ArrayList<RegisterItem> results) {
                handleResults(results);
            }

            @Override
            public void onError(Throwable e) {
                Logger.debugThrowable(e);
            }

            @Override
            public void onComplete() {
            }

            private void handleResults(ArrayList<RegisterItem> results) {
                // Example: empty results resolve item to findCategoryById(categoryId), while
                // results [A, B] resolve to A.
                ArrayList<RegisterItem> r = new ArrayList<>(results);
                RegisterItem item = r.size() == 0
                        ? talnorio.getInstance().getMenuRegistry().findCategoryById(categoryId)
                        : r.get(0);
                ThreadUtil.runInBackground(new Runnable() {
                    public void run() {
                        showItem(item);
                    }
                });
            }

            private void showItem(RegisterItem i) {
                getMenuFragment().onItemSelected(i);
            }
        });
    }

    /**
     * Any category selection switches to the Products tab so the category's items are shown.
     */
    private void onCategoryChanged(MenuCategory category) {
        selectTab(MenuTab.Products);
    }

    /**
     * Null is the unset state and changes nothing. Turning search off also collapses the search
     * view, and both directions run the tab animation.
     */
    private void onSearchActiveChanged(Boolean enabled) {
        if (enabled == null) {
            return;
        }

        if (!enabled) {
            searchView.onActionViewCollapsed();
        }
        animateTabLayout(enabled);
    }
    // endregion

    //region Lifecycle
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(RegisterViewModel.class);
        setContentView(R.layout.register_activity);

        // Must run before any bound field is touched; setupTabs, setupTitle and setupSearch below
        // all read bound views.
        ButterKnife.bind(this);
        handleIntent(getIntent());

        // The scan button is shown only when the terminal feature's config reports enabled, and is
        // otherwise GONE.
        scanButton.setVisibility(talnorio.getInstance().getTerminalFeature().getConfig().isEnabled() ? View.VISIBLE : View.GONE);

        if (viewModel.isClockInIntent(getIntent())) {
            ClockInHelperKt.showClockedInMessage(talnorio.getInstance().getAppComponent().getCurrentEmployee(), this);
        }

        // LiveData delivers values only once the activity is started, so the tab set in
        // setInitialState reaches selectTab after setupTabs has filled the tabs array.
        viewModel.getCategorySelection().observe(this, this::onCategoryChanged);
        viewModel.getSearchEnabled().observe(this, this::onSearchActiveChanged);
        viewModel.getTab().observe(this, this::selectTab);

        setInitialState(savedInstanceState);
        setupTabs();
        setupTitle();

        userLabel.setText(viewModel.getUserName());
        setupSearch();

        getMenuFragment().setOrderListener(this);
        getKeypadFragment().setOrderListener(this);
    }

    /**
     * Has an effect only in portrait, where it expands the order pane through the pay bar helper.
     */
    @Override public void refresh() {
        if (DeviceInfo.isPortrait(this)) {
            getOrderFragment().payBarHelper.expandOrderOrShowAll();
        }
    }

    /**
     * True swaps the keypad in over the order view, and false brings the order view back. On
     * Lollipop and later the keypad starts at the order view's right edge, transparent and at half
     * scale, then over 100 ms slides to the order view's x, fades in and overshoots to 1.05;
     * finishSwitchAnimation then hides the order and settles the scale. Older versions only switch
     * visibility.
     */
    @Override public void setKeypadVisible(boolean loading) {
        final View orderView = getOrderFragment().getView();
        final View keypadView = getKeypadFragment().getView();

        final boolean isPortrait = DeviceInfo.isPortrait(this);

        if (loading) {
            getKeypadFragment().updateView();
            keypadView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                keypadView.setX(orderView.getRight());
                keypadView.setAlpha(0f);
                keypadView.setScaleX(0.5f);
                keypadView.setScaleY(0.5f);

                keypadView.animate()
                        .setDuration(100)
                        .setInterpolator(new DecelerateInterpolator())
                        .x(orderView.getX())
                        .alpha(1f)
                        .scaleX(1.05f)
                        .scaleY(1.05f)
                        .withEndAction(() -> finishSwitchAnimation(orderView, isPortrait, keypadView))
                        .start();
            }
            else {
                orderView.setVisibility(View.GONE);
                // In portrait the menu is hidden together with the order so the keypad is the only
                // pane.
                if (isPortrait) {
                    getMenuFragment().getView().setVisibility(View.GONE);
                }
            }

        } else {
            getKeypadFragment().checkoutTendered();
            orderView.setVisibility(View.VISIBLE);

            // Portrait hid the menu together with the order, so it is shown again here.
            if (isPortrait) {
                getMenuFragment().getView().setVisibility(View.VISIBLE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Reverse slide and shrink; the keypad becomes GONE only in the end action, so it
                // stays visible while it leaves.
                keypadView.animate()
                        .setDuration(100)
                        .setInterpolator(new AccelerateInterpolator())
                        .x(orderView.getRight())
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .alpha(0f)
                        .withEndAction(() -> hideView(keypadView))
                        .start();
            }
            else {
                keypadView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs as the show animation's end action: the order view, and in portrait the menu, stay
     * visible until the keypad has slid over them, then a 50 ms pass scales the keypad from 1.05
     * back to 1.
     */
    private void finishSwitchAnimation(View orderView, boolean isPortrait, View keypadView) {
        orderView.setVisibility(View.GONE);
        if (isPortrait) {
            getMenuFragment().getView().setVisibility(View.GONE);
        }

        keypadView.animate()
                .setDuration(50)
                .setInterpolator(new AccelerateInterpolator())
                .scaleX(1f)
                .scaleY(1f)
                .start();
    }

    private static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Clearing the selection returns from the keypad to the order view.
     */
    @Override public void onSelectionCleared() {
        setKeypadVisible(false);
    }

    private void startScanListening() {
        talnorio.getInstance().getTerminalFeature().getConfig().run(this, new ResultCallback<String, Exception>() {});
    }

    private void stopScanListening() {
        talnorio.getInstance().getTerminalFeature().getConfig().cancel();
    }

    /**
     * A fresh start always selects the view model's default tab. On restore the saved tab is kept,
     * except in landscape when Categories was selected; for example, rotating to landscape on
     * Categories resets to the landscape default.
     */
    private void setInitialState(Bundle savedInstanceState) {
        final MutableLiveData<MenuTab> tab = viewModel.getTab();

        boolean shouldSelectDefaultTab = false;

        boolean isPortrait = DeviceInfo.isPortrait(this);

        if (!isPortrait) {
            MenuTab prevTab = tab.getValue();
            boolean isCategoriesTab = (prevTab == MenuTab.Categories);
            if (isCategoriesTab) {
                shouldSelectDefaultTab = true;
            }
        }

        if (savedInstanceState == null || shouldSelectDefaultTab) {
            tab.setValue(viewModel.getDefaultTab(isPortrait));
        }
    }

    /**
     * Acts only when the view model reports that the intent asks for a sliding order. It waits for
     * the next pre-draw of the order view, so the expansion runs after layout; if the order view
     * is null, nothing is registered.
     */
    private void handleIntent(Intent intent) {
        final View orderView = getOrderFragment().getView();
        if (!viewModel.isSlideOrder(this, intent)) {
            return;
        }

        if (orderView != null) {
            ViewTreeObserver observer = orderView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    View orderView = getOrderFragment().getView();
                    if (orderView == null) {
                        return false;
                    }
                    // Removing itself makes the listener run once.
                    orderView.getViewTreeObserver().removeOnPreDrawListener(this);

                    boolean isPortrait = DeviceInfo.isPortrait(RegisterActivity.this);
                    if (isPortrait) {
                        // The 50 ms delay posts the expansion after the current frame instead of
                        // running it inside the pre-draw pass.
                        orderView.postDelayed(getOrderFragment().payBarHelper::expandOrderOrShowAll, 50);
                    }
                    // Returning false cancels this drawing pass.
                    return false;
                }
            });

        }
    }
    //endregion

    //region Tabs
    public void selectTab(MenuTab tab) {
        // Checks only the tab whose position equals the selected tab's position and unchecks every
        // other non-null tab.
        for (int i = 0 ; i < tabs.length ; i++) {
            final TabTitle navTab = tabs[i];
            final boolean isEnabled = (i == tab.getPosition());

            if (navTab != null) {
                navTab.setChecked(isEnabled);
            }
        }
    }

    /**
     * In landscape, search just hides the tab bar or shows it again. In portrait the menu view
     * moves up or down by the tab bar height while the tabs scale to 0 or 1 from their top pivot;
     * at the end the menu height grows or shrinks by the same amount. Example: with tabs 120 px
     * high and the menu at y 300, enabling moves it to y 180 and adds 120 px of height, and
     * disabling reverses both.
     */
    private void animateTabLayout(final Boolean enabled) {
        final View view = getSupportFragmentManager().findFragmentById(R.id.register_menu_fragment).getView();
        if (view == null) {
            return;
        }

        final float height = tabLayout.getHeight();

        final boolean isPortrait = DeviceInfo.isPortrait(this);
        if (!isPortrait) {
            tabLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
            return;
        }

        final float y = (enabled) ? view.getY() - height : view.getY() + height;
        final float scaleY = (enabled) ? 0f : 1f;

        // A new set per call; callers end the previous one first so it jumps to its final values
        // before this one starts from there.
        animatorSet = new AnimatorSet();

        ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "y", y);
        ObjectAnimator scaleTabsY = ObjectAnimator.ofFloat(tabLayout, "scaleY", scaleY);
        animatorSet.playTogether(moveY, scaleTabsY);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The height is read when the animation ends, so the change is applied to the
                // view's size at that moment.
                int currentHeight = view.getHeight();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (enabled) {
                    layoutParams.height = (int) (currentHeight + height);
                }
                else {
                    layoutParams.height = (int) (currentHeight - height);
                }

                for (View navTab : tabs) {
                    if (navTab != null) {
                        // Tabs stay disabled while search is active, so a tap on a collapsed tab
                        // does nothing.
                        navTab.setEnabled(!enabled);
                    }
                }

                view.setLayoutParams(layoutParams);
            }
        });
        animatorSet.start();
    }

    private void setupTabs() {
        // Sized for every MenuTab value; Products is always wired, Categories only on tablets,
        // Tags only with basic products, and Discounts only when discounts can be applied.
        tabs = new TabTitle[MenuTab.values().length];
        tabLayout.setWeightSum(viewModel.getColumnCount(this));
        // A top pivot makes the scaleY animation in animateTabLayout collapse the tabs toward
        // their top edge.
        tabLayout.setPivotY(0);

        MenuTab productsTab = MenuTab.Products;
        tabs[productsTab.getPosition()] = findViewById(productsTab.getId());
        tabs[productsTab.getPosition()].setOnClickListener(v -> onProductsTabClicked(productsTab, v));

        if (viewModel.isTablet(this)) {
            MenuTab categoriesTab = MenuTab.Categories;
            tabs[categoriesTab.getPosition()] = findViewById(categoriesTab.getId());
            tabs[categoriesTab.getPosition()].setOnClickListener((v) -> onCategoriesTabClicked(categoriesTab, v));
        }

        if (viewModel.isBasicProductsEnabled()) {
            MenuTab tagsTab = MenuTab.Tags;
            tabs[tagsTab.getPosition()] = findViewById(tagsTab.getId());
            // Tags and Discounts are made visible explicitly, while Products and Categories keep
            // the visibility the layout gives them.
            tabs[tagsTab.getPosition()].setVisibility(View.VISIBLE);
            tabs[tagsTab.getPosition()].setOnClickListener((v) -> onTagsTabClicked(tagsTab, v));
        }

        if (viewModel.canApplyDiscount()) {
            MenuTab tab = MenuTab.Discounts;
            tabs[tab.getPosition()] = findViewById(tab.getId());
            tabs[tab.getPosition()].setVisibility(View.VISIBLE);
            tabs[tab.getPosition()].setOnClickListener(v -> onDiscountsTabClicked(tab, v));
        }
    }

    /**
     * Each tab click logs and then sets the tab LiveData; the selectTab observer updates the
     * checked state.
     */
    private void onProductsTabClicked(MenuTab tab,View v) {
        Analytics.tracker.logClick(3, "register", "main", "products_tab");
        viewModel.getTab().setValue(tab);
    }

    private void onCategoriesTabClicked(MenuTab tab, View v) {
        Analytics.tracker.logClick(3, "register", "main", "categories_tab");
        viewModel.getTab().setValue(tab);
    }

    private void onTagsTabClicked(MenuTab tag, View v) {
        Analytics.tracker.logClick(3, "register", "main", "tags_tab");
        viewModel.getTab().setValue(tag);
    }

    private void onDiscountsTabClicked(MenuTab tab, View v) {
        Analytics.tracker.logClick(3, "register", "main", "discounts_tab");
        viewModel.getTab().setValue(tab);
    }
    //endregion

    //region Title
    private void setupTitle() {
        titleLayout.getTitleTextView().setText(getString(R.string.Register));
        titleLayout.setColorScheme(UiEnums.ThemeMode.Dark);
        // The title's back action goes through onBackPressed, so it follows the same payment-bar
        // and leave-order steps as the system back key.
        titleLayout.setDelegate(() -> onTitleBackPressed());
    }

    private void onTitleBackPressed() {
        Analytics.tracker.logClick(3, "register", "main", "back");
        Logger.debug("back tapped");
        onBackPressed();
    }
    //endregion

    //region Search
    private void setupSearch() {
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.talnorioDarkPlaceholder));
        // The dropdown of suggestions appears only after two characters.
        searchEditText.setThreshold(2);
        RxTextView.textChangeEvents(searchEditText).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                onTextChanged((TextViewTextChangeEvent) o);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.debugThrowable(e);
            }

            public void onTextChanged(TextViewTextChangeEvent onTextChangeEvent) {
                // Clearing the text hides the soft keyboard; without an input method manager
                // nothing is done.
                if (!TextUtils.isEmpty(onTextChangeEvent.text()) || getInputMethodManager() == null) {
                    return;
                }
                getInputMethodManager().hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        });

        // Closing the search view ends search mode through onSearchClosed.
        searchView.setOnCloseListener(() -> onSearchClosed());

        LinearLayout button = findViewById(R.id.search_bar);
        if (DeviceInfo.isPortrait(this)) {
            button.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }

        // The search button and the whole search bar share one listener, so a tap on either opens
        // search.
        View.OnClickListener listener = (v) -> onSearchClicked(v);
        findViewById(R.id.search_button).setOnClickListener(listener);
        button.setOnClickListener(listener);
    }

    /**
     * Ending the running tab animation first jumps it to its final values before the search flag
     * changes and starts a new one. Returning false leaves the SearchView's default close
     * behaviour in place.
     */
    private boolean onSearchClosed() {
        animatorSet.end();
        clearSearchQuery();
        return false;
    }

    private void onSearchClicked(View v) {
        animatorSet.end();
        openSearch();
    }

    /**
     * Each accessor looks up the fragment by container id on every call and casts it, so the
     * layout must place that fragment type in that container.
     */
    private MenuFragment getMenuFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return (MenuFragment) fm.findFragmentById(R.id.register_menu_fragment);
    }

    private OrderFragment getOrderFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return (OrderFragment) fm.findFragmentById(R.id.register_order_fragment);
    }

    private KeypadFragment getKeypadFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return (KeypadFragment) fm.findFragmentById(R.id.register_keypad_fragment);
    }

    @Override public void onResume() {
        super.onResume();
        setLoading(false);
        searchView.setOnQueryTextListener(queryTextListener);
        startScanListening();
        // The register opens on the keypad only when the merchant's default register view is
        // Keypad; any other setting shows the order view.
        setKeypadVisible(talnorio.getInstance().getAppComponent().getMerchantData().getDefaultRegisterView() == MerchantData.RegisterViewSetting.Keypad);
    }

    @Override public void onPause() {
        super.onPause();
        // Mirrors onResume, so no queries or scans are handled while the activity is paused.
        searchView.setOnQueryTextListener(null);
        stopScanListening();
    }

    private void logout() {
        PinLogout.logout(this, false);
    }

    @OnClick(R.id.register_logout_layout)
    void onClickLogout() {
        // Logout waits until the order fragment's leaveOrder runs its callback.
        getOrderFragment().leaveOrder(() -> this.logout());
    }

    @Override public void onBackPressed() {
        Logger.debug("on back");
        // If the payment bar handles the back press, it is consumed here; otherwise the order is
        // left first and the register is exited afterwards.
        boolean popped = getOrderFragment().checkPaymentBar();
        if (popped) {
            return;
        }

        getOrderFragment().leaveOrder(() -> exitRegister());
    }

    private void exitRegister() {
        // Passes null to the CFD's onOrderReady before the default back handling runs.
        CFDFactory.INSTANCE.CFD().onOrderReady(null);
        super.onBackPressed();
    }

    @Override public void onNewIntent(Intent intent) {
        // Storing the intent makes later getIntent calls, such as the clock-in check, see the
        // newest one.
        setIntent(intent);
        handleIntent(intent);
    }
    //endregion

    //region Scan
    @OnClick(R.id.register_activity_scan_button)
    void onScanClicked() {
        // Passes this activity both as host and as callback for the terminal feature's fragment.
        talnorio.getInstance().getTerminalFeature().getConfig().createFragment(RegisterActivity.this, RegisterActivity.this, CallbackType.Context);
    }

    @OnClick(R.id.register_keypad_button)
    void onKeypadClicked() {
        Logger.debug("keypad clicked");
        // Works as a toggle: any visibility other than GONE, including INVISIBLE, counts as the
        // order showing, so the keypad is shown; otherwise it is hidden.
        boolean loading = getOrderFragment().getView().getVisibility() != View.GONE;
        setKeypadVisible(loading);
    }
    //endregion Scan

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 4 re-applies the returned intent and asks the order fragment to
        // validate the order with the server.
        if (resultCode == 4) {
            handleIntent(data);
            getOrderFragment().validateOrderWithServer();
        }
    }

    //region Events
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void cancelSearchOnRegister(ClearOrderEvent event) {
        // Clearing the order also leaves search mode.
        clearSearchQuery();
    }

    private void clearSearchQuery() {
        MutableLiveData<Boolean> value = viewModel.getSearchEnabled();
        Boolean searching = value.getValue();
        // The value is written only when it is currently true, because setValue notifies observers
        // even when the value is unchanged.
        if (searching != null && searching) {
            value.setValue(false);
        }
    }

    private void openSearch() {
        Boolean enabled = viewModel.getSearchEnabled().getValue();
        // A null value counts as off; expanding the view and setting the flag happen only when
        // search is not already on.
        if (enabled == null || !enabled) {
            searchView.setIconified(false);
            viewModel.getSearchEnabled().setValue(true);
        }
    }

    /**
     * One timer instance is shared by onStart, onStop and the polling start event.
     */
    public OnlineOrderPollTimer getOrderPollTimer() {
        if (orderPollTimer == null) {
            orderPollTimer = new OnlineOrderPollTimer();
        }
        return orderPollTimer;
    }

    @Override public void onStart() {
        super.onStart();
        // Polling runs between onStart and onStop; a poll start event can also start it.
        getOrderPollTimer().start();
    }

    @Override public void onStop() {
        super.onStop();
        getOrderPollTimer().stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void startOnlineOrderPolling(OnlineOrderPollStartEvent event) {
        getOrderPollTimer().start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void showNewOnlineOrdersAlert(NewOnlineOrdersAlertEvent event) {
        talnorio.getInstance().getOnlineOrderPoller().showNewOrderAlert(this);
    }
    //endregion

    public static void launch(FragmentActivity activity, OrderDetails orderDetails, boolean validateWithServer, boolean slideOrder) {
        // The active order is set before starting the activity, so the register opens on it.
        talnorio.getInstance().getOrderManager().setActiveOrder(orderDetails);
        activity.startActivity(createIntent(activity, validateWithServer, slideOrder));
    }

    public static Intent createIntent(Context context, boolean validateWithServer, boolean slideOrder) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("validate_order_with_server", validateWithServer);
        // The slide flag is added only in portrait; in landscape the intent carries just the
        // validation flag.
        if (DeviceInfo.isPortrait(context)) {
            intent.putExtra("extra_slide_order", slideOrder);
        }

        return intent;
    }
}
