/*
 * Lists the merchants held in app data and lets the user pick one store. A tap selects on a single
 * background thread: the merchant's id and details are saved, then
 * AuthenticationApi.syncMerchantStore runs and on success moves on with
 * AdminLoginActivity.navigateAfterLogin. Results returned to this activity go either to that same
 * navigation or back to admin login.
 */
package com.talnorio.androidclient.ui.authentication;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.merchant.MerchantDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;

import unnamed.Analytics;
import unnamed.AuthenticationApi;
import unnamed.AppData;
import unnamed.DateFormats;
import unnamed.InsetDividerDecoration;
import unnamed.ItemClickListener;
import unnamed.Logger;
import unnamed.MerchantListAdapter;
import unnamed.ThreadUtil;

public class SelectStoreActivity extends BaseActivity implements ItemClickListener {

  @BindView(R.id.select_store_title) TextView titleView;
  @BindView(R.id.select_store_datetime) TextView dateTimeView;
  @BindView(R.id.select_store_recycler) RecyclerView recyclerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.select_store_activity);
    ButterKnife.bind(this);
    // The adapter receives the merchant list once. Tap positions index into the list as it is read
    // again at tap time.
    setupMerchantList();
  }

  /**
   * Title and date are refreshed on every resume, so the date is current after returning. The
   * title is left as it was when no employee is logged in.
   */
  @Override
  public void onResume() {
    super.onResume();
    Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
    if (employee != null) {
      titleView.setText(employee.getUserName());
    }
    dateTimeView.setText(DateFormats.formatNowLongDay());
  }

  private void setupMerchantList() {
    MerchantListAdapter adapter = new MerchantListAdapter(
        talnorio.getInstance().getAppComponent().getMerchantData().getAllMerchants(), this
    );
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(
        new InsetDividerDecoration(this, R.drawable.talnorio_dark_accent_divider)
    );
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 4, 5 and 6 are the codes that CreatePinActivity and TermsOfServiceActivity set for PIN done
    // or skipped, terms accepted and terms declined. Any other code, such as 0, leaves the user on
    // this screen.
    if (resultCode == 2
        || resultCode == 3
        || resultCode == 4
        || resultCode == 5) {
      AdminLoginActivity.navigateAfterLogin(this);
    } else if (resultCode == 6) {
      launchActivity(AdminLoginActivity.class);
      finish();
    }
  }

  @Override
  public void onItemClick(int position) {
    Logger.debug("Select store position clicked:" + position);
    // Selection runs off the UI thread through ThreadUtil.runOnSingleThread.
    ThreadUtil.runOnSingleThread(() -> selectMerchant(position));
  }

  private void selectMerchant(int position) {
    AppData appComponent = talnorio.getInstance().getAppComponent();
    MerchantDetails merchantDetails =
        appComponent.getMerchantData().getAllMerchants().get(position);

    // A null entry at the tapped position is only logged with the list size, and nothing else
    // changes.
    if (merchantDetails == null) {
      Logger.debug("Select store merchantDetails is NULL!");
      Logger.debug("Size of merchants:" +
               appComponent.getMerchantData().getAllMerchants().size());
      return;
    }

    setLoading(true);

    Logger.debug("Select store merchantDetails:" + merchantDetails.getMerchantId());

    Analytics.instance.logEvent(2, "select_store");

    // The selected id and details are stored before the sync call starts.
    appComponent.saveSelectedMerchantId(merchantDetails.getMerchantId());
    appComponent.getMerchantData().setMerchantDetails(merchantDetails);

    AuthenticationApi.syncMerchantStore(true, switchCallback);
  }

  private final AuthenticationApi.SessionListener switchCallback = new AuthenticationApi.SessionListener() {

    @Override public void onComplete() {
      setLoading(false);
      AdminLoginActivity.navigateAfterLogin(SelectStoreActivity.this);
    }

    // The parts are joined as message, reason, then code. For example, message "Denied", reason
    // "no store" and code 403 give "Denied: no store 403".
    @Override public void onStatusError(int statusCode, String message, String reason) {
      reportError(new NetworkErrorException(message + ": " + reason + " " + statusCode));
    }

    @Override public void onFailure(Throwable t) {
      reportError(t);
    }

    // Errors only clear the loading state and log, so the user stays on the list and can pick
    // again.
    private void reportError(Throwable t) {
      setLoading(false);
      Logger.debugThrowable(t);
    }
  };
}
