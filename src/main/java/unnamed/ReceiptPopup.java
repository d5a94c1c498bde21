/*
 * Shows an on-screen preview of an order's receipt in a scrolling popup of the given size. It has
 * an optional title and an OK button that dismisses it; tapping outside also dismisses it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;

import java.util.ArrayList;

public class ReceiptPopup extends PopupWindow {
    private final ScrollView scrollView;
    private final TextView okButton;
    private final TextView titleView;

    public ReceiptPopup(final Context context, int width, int height, String title, OrderDetails order) {
        super(width, height);

        setBackgroundDrawable(new PaintDrawable());
        setOutsideTouchable(true);

        View v = LayoutInflater.from(context).inflate(R.layout.order_receipt_popup, null);

        titleView = v.findViewById(R.id.order_receipt_popup_title_text_view);
        scrollView = v.findViewById(R.id.order_receipt_popup_scroll_view);

        // A null or empty title hides the title view entirely.
        if (title != null && title.length() > 0) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        ReceiptPrinter printer = ReceiptPrinter.createForSelectedPrinter(context, false);
        // The receipt view is built for the popup width with an empty payment list, so no payments
        // appear in the preview.
        LinearLayout receiptLayout = printer.buildReceiptView(context, order, new ArrayList<PaymentDetails>(), width, true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        receiptLayout.setLayoutParams(layoutParams);

        // Existing children are removed first because a ScrollView can host only one direct child.
        scrollView.removeAllViewsInLayout();
        scrollView.addView(receiptLayout);

        okButton = v.findViewById(R.id.order_receipt_popup_ok_button);
        okButton.setOnClickListener(view -> onOkClicked(view));

        setContentView(v);
    }

    private void onOkClicked(View view) {
        dismiss();
    }
}
