/*
 * The Application subclass. onCreate makes it reachable through getInstance and AppHolder.app,
 * sets up global services in a fixed order and creates one instance of each feature manager, which
 * screens reach through getters. AppData is the exception. It is built on demand by the
 * synchronized getAppComponent, which onCreate also starts on a background thread. Whichever
 * caller comes first builds it, and any other caller waits on the lock. getDeviceSettings and
 * clearAppInfo both go through it.
 */
package com.talnorio.androidclient;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.utilities.AppLifecycleObserver;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.ApiInterceptor;
import unnamed.AppData;
import unnamed.AppHolder;
import unnamed.CardInputHandler;
import unnamed.CrashReporter;
import unnamed.LoggerFactory;
import unnamed.LoggerRegistry;
import unnamed.MenuRegistry;
import unnamed.MerchantImageRepository;
import unnamed.NoOpTransactionTask;
import com.talnorio.androidclient.model.merchant.DeviceSettings;
import unnamed.OfflineQueueManager;
import unnamed.OnlineOrderPoller;
import unnamed.OrderManager;
import unnamed.OrderSplitCalculator;
import unnamed.PrintSessionFactoryImpls;
import unnamed.PrinterInfo;
import unnamed.PrinterManager;
import unnamed.ServerEnvironment;
import unnamed.TerminalFeature;
import unnamed.ThreadUtil;

/**
 * The application: holds the app-wide objects and sets up logging, crash reports, the server
 * region, the API client and the lifecycle observer before the first screen starts.
 */
public class talnorio extends Application {
    /**
     * Null until onCreate runs.
     */
    private static talnorio instance;

    /** The resumed screen; BaseActivity sets it in onResume and clears it in onDestroy. */
    public BaseActivity currentActivity;

    private Analytics primaryAnalytics;
    private Analytics secondaryAnalytics;
    private MenuRegistry menuRegistry;
    private OrderManager orderManager;
    private OfflineQueueManager offlineQueueManager;
    private PrinterManager printerManager;
    private OnlineOrderPoller onlineOrderPoller;
    private OrderSplitCalculator orderSplitCalculator;
    private CardInputHandler cardInputHandler;
    private TerminalFeature terminalFeature;
    private AppData appData;

    public static talnorio getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of setup, so getInstance returns this object from here on. Any call
        // made before this line gets null.
        instance = this;
        AppHolder.app = this;
        PrinterInfo.actionsFactory = PrintSessionFactoryImpls.INSTANCE;
        LoggerRegistry.INSTANCE.setContext(this);
        CrashReporter.INSTANCE.init(this, new ArrayList<>());
        // The region comes from AppData's static getRegion and is set before the API client is set
        // up on the next lines.
        ServerEnvironment.setRegion(AppData.getRegion().name());
        ApiClient.setApplication(this);
        ApiInterceptor.install();
        MerchantImageRepository.INSTANCE.initPreferences(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(AppLifecycleObserver.INSTANCE);

        // AppData's constructor reads the menu and both analytics stores, so it comes last.
        primaryAnalytics = LoggerFactory.amplitudeLogger(this, false);
        secondaryAnalytics = LoggerFactory.defaultLogger(this, false);
        menuRegistry = new MenuRegistry();
        orderManager = new OrderManager();
        offlineQueueManager = new OfflineQueueManager();
        printerManager = new PrinterManager();
        onlineOrderPoller = new OnlineOrderPoller();
        orderSplitCalculator = new OrderSplitCalculator();
        cardInputHandler = new CardInputHandler();
        terminalFeature = new NoOpTransactionTask();
        // The AppData result is dropped, since the call only builds and caches it ahead of first
        // use.
        ThreadUtil.runInBackground(this::getAppComponent);
    }

    /** Built on first use, off the main thread when onCreate's background call gets there first. */
    public synchronized AppData getAppComponent() {
        // Because the method is synchronized, the null check and the assignment run as one step.
        // Only one AppData is built even when the background call and a screen race.
        if (appData == null) {
            appData = new AppData();
        }
        return appData;
    }

    public DeviceSettings getDeviceSettings() {
        // Builds AppData first if it doesn't exist yet.
        return getAppComponent().getMerchantData().getSettingsFlagManager().getDevice();
    }

    public MenuRegistry getMenuRegistry() {
        return menuRegistry;
    }

    public OrderManager getOrderManager() {
        return orderManager;
    }

    /** The offline queue, which ClosedOrderActivity syncs before a store-credit refund. */
    public OfflineQueueManager getSyncManager() {
        // Returns the same object as getOfflineQueueManager.
        return offlineQueueManager;
    }

    public OfflineQueueManager getOfflineQueueManager() {
        return offlineQueueManager;
    }

    public PrinterManager getPrinterManager() {
        return printerManager;
    }

    public OnlineOrderPoller getOnlineOrderPoller() {
        return onlineOrderPoller;
    }

    public OrderSplitCalculator getOrderSplitCalculator() {
        return orderSplitCalculator;
    }

    public TerminalFeature getTerminalFeature() {
        return terminalFeature;
    }

    public CardInputHandler getCardInputHandler() {
        return cardInputHandler;
    }

    public Analytics getPrimaryAnalytics() {
        return primaryAnalytics;
    }

    public Analytics getSecondaryAnalytics() {
        return secondaryAnalytics;
    }

    /** Clears the app-wide cached info before a new sign-in. */
    public void clearAppInfo() {
        // Runs AppData's logout but keeps the cached AppData, and builds one first if none exists.
        getAppComponent().logout();
    }
}
