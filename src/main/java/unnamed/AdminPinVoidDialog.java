/*
 * Shows a dialog that either asks for an admin PIN, or collects a void reason and note for an
 * order item, with a PIN step added when the current employee lacks void rights. A caller must
 * call showAdminPinPrompt or showVoidDialog before the dialog's view is created, because
 * onCreateView, onStart and the confirm path all branch on the mode those calls set. The header's
 * Done button goes to onConfirmClicked, which routes by mode. Any PIN is checked against the
 * employee list. A void writes its reason, note and PIN into the VoidInfo that showVoidDialog
 * attaches to the order. The dialog then dismisses itself before calling the confirm listener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.VoidInfo;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;

import java.util.ArrayList;
import java.util.Arrays;

public class AdminPinVoidDialog extends BaseDialogFragment3 {
  /**
   * AdminPin shows only the PIN pane, Void shows only the reasons pane, and VoidWithAdminPin shows
   * both.
   */
  public enum VoidMode {
    AdminPin,
    Void,
    VoidWithAdminPin
  }

  private OrderItem voidItem;
  private OrderDetails orderDetails;
  private VoidMode mode;
  private View.OnClickListener onConfirmListener = null;
  private View.OnClickListener onCancelListener = null;

  private LinearLayout pinLayout;
  private ScrollView voidLayout;

  private EditText pinEditText;
  private TextView errorTextView;

  private RecyclerView reasonsRecyclerView;
  private VoidReasonAdapter reasonsAdapter;
  private ArrayList<VoidInfo.VoidReason> voidReasons;
  private EditText notesEditText;

  /**
   * Leaves voidItem and orderDetails unset, so the void widgets are never built and confirm only
   * validates the PIN.
   */
  public void showAdminPinPrompt(View.OnClickListener onConfirmListener) {
    this.mode = VoidMode.AdminPin;
    this.onConfirmListener = onConfirmListener;
    this.setFocusDisabled(true);
  }

  /**
   * Replaces any VoidInfo already on the order with a fresh one, which confirmVoid,
   * confirmVoidWithPin and onViewFocusCleared later fill in place.
   */
  public void showVoidDialog(OrderItem voidItem, OrderDetails orderDetails, View.OnClickListener onConfirmListener) {
    this.voidItem = voidItem;
    this.orderDetails = orderDetails;
    this.onConfirmListener = onConfirmListener;

    // admin access or void permission allows voiding without an admin pin
    if (talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.StoreAdminAccess) ||
        talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.Voids)) {
      this.mode = VoidMode.Void;
    } else {
      this.mode = VoidMode.VoidWithAdminPin;
      this.setFocusDisabled(true);
    }
    orderDetails.setVoidInfo(new VoidInfo());
  }

  public void setCancelListener(View.OnClickListener listener) {
    this.onCancelListener = listener;
  }

  @Override
  protected DialogStyle getDefaultStyle() {
    return DialogStyle.LANDSCAPE_DEFAULT;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.admin_pin_void_dialog_fragment, container, false);
    NavHeader header = view.findViewById(R.id.admin_pin_void_dialog_fragment_header);

    if (mode == VoidMode.AdminPin) {
      header.setCenterTitleText(getString(R.string.EnterAdminPin));
    } else {
      // In the void modes the title becomes "Void: <item name>", or just "Void" if no item was
      // passed.
      header.setCenterTitleText(getString(R.string.Void) + (voidItem != null ? ": " + voidItem.getName() : ""));
    }
    header.addLeftCancelButton(v -> {
      onCancelClicked(v);
    });
    header.addRightDoneButton(v -> {
      onConfirmClicked(v);
    });

    // init layouts
    pinLayout = view.findViewById(R.id.admin_pin_void_dialog_pin_layout);
    // The PIN pane is visible in AdminPin and VoidWithAdminPin. The void pane below is visible in
    // Void and VoidWithAdminPin.
    pinLayout.setVisibility(mode != VoidMode.Void ? View.VISIBLE : View.GONE);

    voidLayout = view.findViewById(R.id.admin_pin_void_dialog_void_layout);
    voidLayout.setVisibility(mode != VoidMode.AdminPin ? View.VISIBLE : View.GONE);

    // setup pin entry
    errorTextView = view.findViewById(R.id.admin_pin_error_msg);
    pinEditText = view.findViewById(R.id.admin_pin_pin_edit);
    // The PIN listeners are wired in every mode, because the field is inflated even when its pane
    // is hidden.
    pinEditText.setOnEditorActionListener((v, actionId, event) -> {
      return onPinEditorAction(v, actionId, event);
    });
    pinEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit hides the error, so a new keystroke after a failed attempt clears the old
        // message.
        hideError();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // setup void reasons
    if (mode != VoidMode.AdminPin) {
      reasonsRecyclerView = view.findViewById(R.id.admin_pin_void_dialog_void_reasons_recycler_view);
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
      reasonsRecyclerView.setLayoutManager(linearLayoutManager);

      notesEditText = view.findViewById(R.id.admin_pin_void_dialog_notes_edit);
      notesEditText.setOnEditorActionListener((v, actionId, event) -> {
        return onNotesEditorAction(v, actionId, event);
      });

      voidReasons = new ArrayList<>(Arrays.asList(VoidInfo.VoidReason.values()));
      // Only the last enum value is dropped, so adapter position i still equals enum ordinal i,
      // which confirmVoid relies on. For example, with values A, B, C the list shows A and B, and
      // position 1 maps back to values()[1], which is B.
      voidReasons.remove(voidReasons.size() - 1);

      reasonsAdapter = new VoidReasonAdapter(getContext(), voidReasons);
      // Preselecting the first row means a confirm without any tap still records a reason.
      reasonsAdapter.setSelectedPosition(0);

      DividerItemDecoration2 dividerItemDecoration = new DividerItemDecoration2(DividerItemDecoration.VERTICAL);
      dividerItemDecoration.setColor(getResources().getColor(R.color.talnorioDarkHighlight));

      reasonsRecyclerView.addItemDecoration(dividerItemDecoration);
      reasonsRecyclerView.setAdapter(reasonsAdapter);
    }

    if (mode == VoidMode.VoidWithAdminPin) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // The -50dp top margin and the matching 50dp bottom margin shift the void pane up when it
      // shares the dialog with the PIN pane.
      params.setMargins(0, ViewUtil.dpToPxInt(-50.0F), 0, ViewUtil.dpToPxInt(50.0F));
      voidLayout.setLayoutParams(params);
    }

    return view;
  }

  /**
   * When a cancel listener is set, it is called instead of dismiss, so the dialog is not closed
   * here.
   */
  private void onCancelClicked(View v) {
    hideKeyboard();
    if (onCancelListener != null) {
      onCancelListener.onClick(v);
    } else {
      this.dismiss();
    }
  }

  private boolean onPinEditorAction(TextView v, int actionId, KeyEvent event) {
    // The keyboard's Done action confirms only in AdminPin mode. Returning false lets the editor's
    // default handling continue.
    if (actionId == EditorInfo.IME_ACTION_DONE && mode == VoidMode.AdminPin) {
      onConfirmClicked(null);
    }
    return false;
  }

  private boolean onNotesEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      hideKeyboard();
    }
    return false;
  }

  private boolean validatePinInput() {
    return validateAdminPin(pinEditText.getText().toString(), true);
  }

  /**
   * The checks run in order: empty, then shorter than 6 characters, then lookup by PIN with admin
   * access required. Each failure shows its own message. For example, "12345" stops at the length
   * check without any lookup.
   */
  private boolean validateAdminPin(String pin, boolean employeeCheck) {
    if (pin == null || pin.length() == 0) {
      showPinError(getString(R.string.AdminPinRequired));
      return false;
    }

    if (pin.length() < 6) {
      showPinError(getString(R.string.AdminPinIncorrectLength));
      return false;
    }

    Employee employee = talnorio.getInstance().getAppComponent().findEmployeeByPin(pin);
    if (employee == null || !employee.hasAdminAccess()) {
      showPinError(getString(R.string.InvalidAdminPin));
      return false;
    }

    return true;
  }

  /**
   * The text is cleared before the error is shown. Clearing fires the watcher's hideError, so the
   * reverse order would hide the new message at once.
   */
  private void showPinError(String message) {
    pinEditText.setText("");
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT);
    errorTextView.setText(message);
    errorTextView.setVisibility(View.VISIBLE);
  }

  private void hideError() {
    errorTextView.setVisibility(View.INVISIBLE);
  }

  private void onConfirmClicked(View view) {
    hideKeyboard();

    switch (mode) {
      case AdminPin:
        confirmAdminPin(view);
        break;
      case Void:
        confirmVoid(view);
        break;
      case VoidWithAdminPin:
        confirmVoidWithPin(view);
        break;
    }
  }

  private void confirmAdminPin(View view) {
    if (!validatePinInput()) return;

    finishWithConfirm(view);
  }

  /**
   * Validation uses the raw text, but the PIN stored on the VoidInfo is trimmed.
   */
  private void confirmVoidWithPin(View view) {
    if (!validatePinInput()) return;

    VoidInfo voidInfo = orderDetails.getVoidInfo();
    voidInfo.setAdminPin(pinEditText.getText().toString().trim());

    confirmVoid(view);
  }

  private void confirmVoid(View view) {
    VoidInfo voidInfo = orderDetails.getVoidInfo();
    // The reason is looked up by the full values() array, which lines up with the trimmed list
    // because only its tail was removed.
    voidInfo.setVoidReason(VoidInfo.VoidReason.values()[reasonsAdapter.getSelectedPosition()]);
    voidInfo.setVoidNote(notesEditText.getText().toString().trim());

    finishWithConfirm(view);
  }

  /**
   * The dialog is dismissed before the listener runs, so the listener sees it already closing. The
   * view is null when the confirm came from the keyboard.
   */
  private void finishWithConfirm(View view) {
    this.dismiss();

    if (onConfirmListener != null) {
      onConfirmListener.onClick(view);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // In the modes that show the PIN pane, the PIN field takes focus on start.
    if (mode != VoidMode.Void) {
      pinEditText.requestFocus();
    }
  }

  @Override
  protected void onViewFocusCleared(View view) {
    // The note is also saved here when focus leaves the notes field, not only on confirm.
    if (view == notesEditText) {
      // the notes field lost focus, so save its text as the void note
      orderDetails.getVoidInfo().setVoidNote(notesEditText.getText().toString().trim());
    }
  }
}
