/*
 * Shows an order's payments as a RecyclerView list, one card per PaymentDetails, and supplies the
 * swipe-action hooks of ProcessCallback. For each card the holder picks a title and amount from
 * the payment kind (card, cash-back, cash or other), collects label/value rows for positions,
 * tips, card data and cash rounding, and hands them to a nested PaymentDetailAdapter.
 * setPaymentDetails replaces the list and refreshes it. The ProcessCallback methods read the same
 * list by position and check the current employee's Refund permission to label and allow the
 * action.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import unnamed.SwipeActionCallback.ButtonClickListener;
import java.util.ArrayList;

public class PaymentDetailsAdapter extends RecyclerView.Adapter implements ProcessCallback {

   /**
    * Read both while binding and by getErrorMessage; null means the list shows no items.
    */
   private ArrayList<PaymentDetails> paymentDetails;
   private ButtonClickListener selectionListener;

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createPaymentViewHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because every holder comes from createPaymentViewHolder.
      bindPaymentViewHolder((PaymentViewHolder) holder, position);
   }

   public void setPaymentDetails(ArrayList<PaymentDetails> paymentDetails) {
      this.paymentDetails = paymentDetails;
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return paymentDetails != null ? paymentDetails.size() : 0;
   }

   public PaymentViewHolder createPaymentViewHolder(ViewGroup parent, int  viewType) {
      // Create a new view, which defines the UI of the list item
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.order_payment_item, parent, false);
      return new PaymentViewHolder(view);
   }

   public void bindPaymentViewHolder(PaymentViewHolder holder, int position) {
      final PaymentDetails payment = paymentDetails.get(position);
      holder.bindDetails(holder.itemView.getContext(), payment);
   }


   public class PaymentViewHolder extends RecyclerView.ViewHolder {

      final TextView titleView;
      final TextView valueView;
      final RelativeLayout signatureLayout;
      final LinearLayout noteLayout;
      final RecyclerView recyclerView;
      final TextView signatureLabel;
      final ImageView signatureImage;
      final TextView noteLabel;
      final TextView noteView;
      /**
       * Captured once from the inflated layout so a recycled holder can undo the end-aligned red
       * style that cash payments put on the note.
       */
      final ColorStateList defaultNoteColors;
      final int defaultNoteAlignment;

      public PaymentViewHolder(View itemView) {
         super(itemView);
         titleView = itemView.findViewById(R.id.order_payment_item_title);
         valueView = itemView.findViewById(R.id.order_payment_item_value);
         signatureLayout = itemView.findViewById(R.id.order_payment_item_signature_layout);
         noteLayout = itemView.findViewById(R.id.order_payment_item_note_layout);
         recyclerView = itemView.findViewById(R.id.order_payment_item_recycler_view);
         signatureLabel = itemView.findViewById(R.id.order_payment_item_signature_label);
         signatureImage = itemView.findViewById(R.id.order_payment_item_signature_image);
         noteLabel = itemView.findViewById(R.id.order_payment_item_note_label);
         noteView = itemView.findViewById(R.id.order_payment_item_note);
         defaultNoteColors = noteView.getTextColors();
         defaultNoteAlignment = noteView.getTextAlignment();
      }

      public void bindDetails(Context context, PaymentDetails details) {
         // The tag lets code holding only the item view get back the bound payment.
         itemView.setTag(details);

         // Built fresh on each bind, so rows never carry over from a payment this holder showed
         // before.
         ArrayList<String[]> rows = new ArrayList<>();

         // Both labels are set again on every bind because cash payments overwrite the note label
         // with Change due.
         signatureLabel.setText(talnorio.getInstance().getString(R.string.Signature) + ":");
         noteLabel.setText(talnorio.getInstance().getString(R.string.Notes) + ":");

         // The type of payment is displayed in the header
         titleView.setText(details.localizedPaymentType(context));

         // The payed amount
         valueView.setText(CurrencyFormatter.formatCurrency(details.getPaymentAmount()));

         // Hidden on every bind; no branch below makes it visible.
         signatureLayout.setVisibility(View.GONE);

         // Paid positions
         if(details.getPaidPositions().size() > 0) {
            // Added before any other row, so Position heads the list whenever at least one
            // position was paid.
            rows.add(new String[] { talnorio.getInstance().getString(R.string.Position) + ":", details.paidPositionDisplay() });
         }

         // Credit card payments => paid amount, cardholder, card number, auth code
         if(details.isCreditPayment()) {

            // The signature is read but not displayed
            if (details.getSignature().length() <= 0) {
               details.getSignatureS3Url().length();
            }

            // Show pre auth label
            if("PREAUTH".equals(details.getTransactionType())) {
               // A PREAUTH card payment only gets a suffix on its title and never has its tip
               // split out.
               titleView.setText(titleView.getText() + " (" + talnorio.getInstance().getString(R.string.PreAuthorized) +")");
            }
            // Otherwise, always show tip explicitly (as extra line)
            else if(!talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail() && BigDecimalKt.isPositive(details.getTipAmount())) {
               // Amount due
               BigDecimal amountDue = details.getPaymentAmount().subtract(details.getTipAmount());
               // Example: a card payment of 25.00 with a 5.00 tip adds Amount due 20.00 and then
               // Tip 5.00; retail merchants skip this split for card payments.
               rows.add(new String[] { talnorio.getInstance().getString(R.string.AmountDue), CurrencyFormatter.formatCurrency(amountDue) });

               // Tip
               rows.add(new String[] { talnorio.getInstance().getString(R.string.Tip) + ":", CurrencyFormatter.formatCurrency(details.getTipAmount()) });
            }

            // Show cardholder
            rows.add(new String[] { talnorio.getInstance().getString(R.string.CardHolder), details.getCardHolderName() });

            // Credit card number
            rows.add(new String[] { talnorio.getInstance().getString(R.string.CardNumber), talnorio.getInstance().getString(R.string.SecureCardNumber, details.getCardLast4Digit()) });

            // Auth code
            rows.add(new String[] { talnorio.getInstance().getString(R.string.AuthCode), details.getAuthCode() });


            // Cashback payments => show message once, no details
         } else if(details.isCashBackPayment()) {
            // Cash-back replaces the title and adds no rows of its own, but a Position row added
            // above stays.
            titleView.setText(talnorio.getInstance().getString(R.string.CashBack));

         // Otherwise, always show tip explicitly (as extra line)
         } else if(BigDecimalKt.isPositive(details.getTipAmount())) {
            // Amount due
            BigDecimal amountDue = details.getPaymentAmount().subtract(details.getTipAmount());
            // Unlike the card branch, this split does not depend on the retail setting; 30.00 with
            // a 4.00 tip gives 26.00 and 4.00.
            rows.add(new String[] { talnorio.getInstance().getString(R.string.AmountDue), CurrencyFormatter.formatCurrency(amountDue) });

            // Tip
            rows.add(new String[] { talnorio.getInstance().getString(R.string.Tip), CurrencyFormatter.formatCurrency(details.getTipAmount()) });
         }

         // Note?
         if(details.getPaymentNotes().length() > 0 && !details.isCreditPayment()) {
            // Notes are never shown for card payments, even when present.
            noteLayout.setVisibility(View.VISIBLE);
            noteView.setText(details.getPaymentNotes());
            // The captured defaults are restored here because a recycled holder may still carry
            // the cash styling.
            noteView.setTextAlignment(defaultNoteAlignment);
            noteView.setTextColor(defaultNoteColors);

            // Cash payments => show value tendered and change due
            if(details.isCashPayment()) {
               // For cash payments the notes must parse as a decimal amount tendered, or this
               // throws NumberFormatException.
               BigDecimal amountTendered = new BigDecimal(details.getPaymentNotes());
               // Example: tendered 50.00, getChangeDue 0.02 and payment 42.37 give 50.00 + 0.02 −
               // 42.37 = 7.65.
               BigDecimal changeDue = amountTendered.add(details.getChangeDue()).subtract(details.getPaymentAmount());
               titleView.setText(talnorio.getInstance().getString(R.string.Cash));
               // For cash the value shows the amount tendered, not the payment amount set above.
               valueView.setText(CurrencyFormatter.formatCurrency(amountTendered));

               // Always show rounding amount (even if it's zero) when cash rounding is enabled
               if(talnorio.getInstance().getAppComponent().getMerchantData().isCashRounding() || BigDecimalKt.isNotZero(details.getChangeDue())) {
                  // The rounding row appears when the merchant has cash rounding on, even at zero,
                  // or when the amount is nonzero.
                  rows.add(new String[]{talnorio.getInstance().getString(R.string.CashRounding), CurrencyFormatter.formatCurrency(details.getChangeDue())});
               }

               noteLabel.setText(talnorio.getInstance().getString(R.string.ChangeDue));

               // Shown negated, so the example above displays as −7.65.
               noteView.setText(CurrencyFormatter.formatCurrency(changeDue.negate()));
               noteView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
               noteView.setTextColor(ThemeResources.getTalnorioRed());
            }
         } else {
            noteLayout.setVisibility(View.GONE);
         }

         // Fill remaining details
         if(rows.size() > 0) {
            // A new layout manager and a new adapter are made on each bind and hold only this
            // payment's rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(titleView.getContext(), LinearLayoutManager.VERTICAL, false));
            PaymentDetailAdapter adapter = new PaymentDetailAdapter();
            adapter.setRows(rows);
            recyclerView.setAdapter(adapter);
         } else {
            // Clearing the adapter keeps a recycled card from showing the rows of the payment it
            // showed before.
            recyclerView.setAdapter(null);
         }
      }
   }

   /* methods to implement ProcessCallback */

   @Override
   public void setBusy(boolean isBusy) {
      // do nothing
   }

   @Override
   public String getErrorMessage(int code) {
      // The code is used as a list position, so it must be a valid index into paymentDetails.
      PaymentDetails paymentDetail = paymentDetails.get(code);
      // The Refund label needs both the employee's Refund permission and a payment that is not
      // pre-authorized; otherwise the label is Delete.
      boolean canVoid = talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.Refund) && !paymentDetail.isPreAuth();
      return talnorio.getInstance().getString(canVoid ? R.string.Refund : R.string.Delete);
   }

   @Override
   public ButtonClickListener getListener() {
      // Returns null until setSelectionListener has been called.
      return selectionListener;
   }

   public void setSelectionListener(ButtonClickListener selectionListener) {
      this.selectionListener = selectionListener;
   }

   @Override
   public boolean isCompatible(int current, int next) {
      // Returns false for every pair of positions.
      return false;
   }

   /**
    * Position and event are ignored: the action is allowed only when the current employee has the
    * Refund permission.
    */
   @Override
   public boolean onEvent(int position, Object event) {
      // Is it allowed?
      return talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.Refund);
   }

}
