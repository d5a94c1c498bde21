/*
 * Wraps a labelled text field so that typing a customer search opens a drop-down lookup list under
 * it and reports search, selection, add-new and clear events to a delegate. A text watcher calls
 * refreshSearch after each one-character edit. refreshSearch shows the popup lazily once the field
 * has focus and forwards the trimmed text to the lookup view. The popup's callbacks come back
 * through onLookUpAction and onCustomerSelected, which close it and notify the delegate.
 * showingCustomerLookup is set when the popup is shown and cleared by the popup's dismiss
 * listener.
 */
package com.talnorio.androidclient.ui.customer.lookup;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.ui.common.EditTextWithLabel;

import unnamed.CustomerLookupPopup;
import unnamed.ViewUtil;

/**
 * An EditText that displays a customer lookup popup when a user enters text into it.
 */
public class CustomerEditText extends EditTextWithLabel implements CustomerLookupPopup.CustomerLookupListener
{
	private static int searchThreshold = 3;
	private final TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Refreshes only when the length changes by exactly one, a single typed or deleted
			// character: pasting "abc" into an empty field (count 3, before 0) is skipped, as is
			// replacing "abc" with "Jane Doe" (count 8, before 3).
			if (((count - before) == 1) || ((before - count) == 1)) {
				refreshSearch();	
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};

	/**
	 * refreshSearch and clearLookup call it directly, so it has to be set before the attached
	 * field is edited.
	 */
	CustomerSelectionListener delegate;
	private CustomerLookupPopup.LookUpAction lookupButtonAction;
	/**
	 * Created on the first showLookupPopup call and reused after that; until then it is null, and
	 * dismissLookupPopup then does nothing.
	 */
	private PopupWindow lookupPopup;
	private CustomerLookupPopup lookupView;
	private boolean autoSearchOn;
	private boolean allowEditCustomer;
	private boolean allowLoyaltyLookup;
	/**
	 * True from a successful showAsDropDown until the popup's dismiss listener runs.
	 */
	private boolean showingCustomerLookup;
	
	public CustomerEditText(Context context) {
		super(context);
		setup(context);
	}
	
	public CustomerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}
	
	public CustomerEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}
	
	
	public CustomerSelectionListener getDelegate() {
		return delegate;
	}
	
	public void setDelegate(CustomerSelectionListener delegate) {
		this.delegate = delegate;
	}
	
	public CustomerLookupPopup.LookUpAction getLookupButtonAction() {
		return lookupButtonAction;
	}
	
	public void setLookupButtonAction(CustomerLookupPopup.LookUpAction action) {
		lookupButtonAction = action;
	}
	
	public boolean isShowingCustomerLookup() {
		return showingCustomerLookup;
	}
	
	public void setShowingCustomerLookup(boolean showing) {
		showingCustomerLookup = showing;
	}
	
	public void setAutoSearchOn(boolean autoOn) {
		autoSearchOn = autoOn;
	}
	
	public void setAllowEditCustomer(boolean allow) {
		allowEditCustomer = allow;
	}
	
	public void setAllowLoyaltyLookup(boolean allow) {
		allowLoyaltyLookup = allow;
	}
	
	/**
	 * Shared by all three constructors: it creates the lookup content, registers this view as its
	 * listener and hooks the text watcher to the inner edit text.
	 */
	private void setup(Context context) {
		lookupView = new CustomerLookupPopup(context);
		lookupView.setListener(this);
		getEditText().addTextChangedListener(searchTextWatcher);
		// Returning false from onCreateActionMode cancels the text-selection action mode, so no
		// cut, copy or paste toolbar appears for this field.
		getEditText().setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
	}
	
	/**
	 * Runs from the text watcher and does nothing while the view is detached from a window.
	 */
	private void refreshSearch() {
		if (!isAttachedToWindow()) {
			return;
		}
		
		String searchText = getEditText().getText().toString().trim();
		delegate.onSearchTextChanged(searchText);
		
		// Clearing the text, or leaving only spaces, hides the clear button and resets the lookup,
		// which in turn reports the clear to the delegate.
		if (searchText.length() == 0) {
			clearButton.setVisibility(INVISIBLE);
			clearLookup();
			return;
		}
		
		if (canClearText) {
			clearButton.setVisibility(VISIBLE);
		}

		// The popup opens only while the inner field has focus, so text written into an unfocused
		// field never opens it.
		if (!isShowingCustomerLookup() && getEditText().isFocused()) {
			showLookupPopup();
		}
		
		// Checked again because showLookupPopup leaves the flag false when the activity is
		// finishing, and the text is then not forwarded.
		if (isShowingCustomerLookup()) {
			lookupView.onSearchTextChanged(searchText);
		}
	}
	
	@Override
	public void updateFocusState(View v, boolean hasFocus, CharSequence prevValue) {
		super.updateFocusState(v, hasFocus, prevValue);
		// Losing focus closes the popup; its dismiss listener then hides the keyboard and resets
		// the showing flag.
		if (!hasFocus) {
			dismissLookupPopup();
		}
	}

	@Override
	public void clearText() {
		super.clearText();
		clearLookup();
		dismissLookupPopup();
	}

	/**
	 * Turning the option on shows the clear button at once if there is non-blank text; turning it
	 * off leaves the current visibility as it is.
	 */
	@Override
	public void setCanClearText(boolean canClear) {
		canClearText = canClear;
		if (canClearText && getEditText().getText().toString().trim().length() > 0) {
			clearButton.setVisibility(VISIBLE);
		}
	}
	
	private void showLookupPopup() {
		if (lookupPopup == null) {
			int width = (int) getResources().getDimension(R.dimen.category_sort_popup_width);
			
			lookupPopup = new PopupWindow(lookupView.getContentView(), width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// The popup is built focusable and then made non-focusable, so key input keeps going
			// to the edit text underneath.
			lookupPopup.setFocusable(false);
			// The background drawable together with outside-touchable lets a touch outside the
			// popup dismiss it.
			lookupPopup.setBackgroundDrawable(new PaintDrawable());
			lookupPopup.setOutsideTouchable(true);
			lookupPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			lookupPopup.setOnDismissListener(() -> hideKeyboardAndHideLookup());
		}
		// Showing is skipped when the hosting activity is finishing, and the showing flag then
		// stays unchanged.
		if (!ViewUtil.toAppCompatActivity(lookupPopup.getContentView().getContext()).isFinishing()) {
			lookupPopup.showAsDropDown(getEditText(), -10, 0);
			setShowingCustomerLookup(true);
		}
	}
	
	/**
	 * Used as the popup's dismiss listener, so it runs on every dismissal, including outside
	 * touches.
	 */
	private void hideKeyboardAndHideLookup() {
		InputMethodManager inputMethodManager = (InputMethodManager) getEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
		}
		setShowingCustomerLookup(false);
	}
	
	/**
	 * Does nothing before the popup has first been created.
	 */
	public void dismissLookupPopup() {
		if (lookupPopup != null) {
			lookupPopup.dismiss();
		}
	}
	
	/**
	 * Empties the field, hides the clear button and tells the delegate; used for blank search text
	 * and by clearText.
	 */
	private void clearLookup() {
		setText("");
		clearButton.setVisibility(INVISIBLE);
		delegate.onLookupCleared();
	}

	// CustomerLookupListener methods
	
	@Override
	public void onLookUpAction(CustomerLookupPopup.LookUpAction action) {
		// Only the add-new action has its own handling, which empties the inner field and hands
		// over to the delegate; every action, handled or not, closes the popup.
		switch (action) {
			case LookUpAction_AddNew: {
				getEditText().setText("");
				clearButton.setVisibility(INVISIBLE);
				delegate.onAddNewCustomer();
			}
			break;
			default:
				break;
		}
		dismissLookupPopup();
	}
	
	@Override
	public void onCustomerSelected(Customer customer) {
		// Focus is cleared before the name is written so that refreshSearch, which needs focus,
		// cannot reopen the popup for the new text.
		clearFocus();
		setText(customer.getFullName());
		dismissLookupPopup();
		delegate.onCustomerSelected(customer);
	}
	
	/**
	 * Callbacks for the host. onSearchTextChanged fires on every refresh, including with an empty
	 * string just before the lookup is cleared.
	 */
	public interface CustomerSelectionListener
	{
	    void onSearchTextChanged(String text);

	    void onCustomerSelected(Customer customer);

	    void onAddNewCustomer();

	    void onLookupCleared();
	}
}
