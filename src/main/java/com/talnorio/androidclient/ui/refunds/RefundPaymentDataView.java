/*
 * Binds one refund payment item to its row views. The constructor looks up the seven child views
 * once. setDataItem fills them from a RefundPaymentItem and its PaymentDetails, and
 * onDataItemChanged paints the row background and text colours for the item's colour scheme. Both
 * methods set the amount colour, so the colour shown depends on which ran last: setDataItem paints
 * a zero refund amount red, while onDataItemChanged uses the scheme's text colour for each listed
 * scheme. Detail lines whose value is empty are removed from the layout, so row height varies with
 * how much card data the payment carries.
 */
package com.talnorio.androidclient.ui.refunds;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;

import java.util.Date;

import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.DateFormats;
import unnamed.RefundPaymentItem;
import unnamed.ThemeResources;

public class RefundPaymentDataView extends DataItemHolder
{
    /**
     * These child views are looked up once in the constructor and reused each time setDataItem
     * rebinds the holder to another item.
     */
    private final TextView paymentTypeTextView;
    private final TextView amountTextView;
    private final TextView cardholderTextView;
    private final TextView cardNumberTextView;
    private final TextView authCodeTextView;
    private final TextView dateTextView;
    private final ImageView selectedImageView;

    /**
     * itemView must come from the refund payment cell layout. A missing id leaves its field null,
     * and a view of another type throws ClassCastException at the cast.
     */
    public RefundPaymentDataView(View itemView)
    {
        super(itemView);

        selectedImageView = (ImageView) itemView.findViewById(R.id.refund_payment_cell_selected_image_view);
        paymentTypeTextView = (TextView) itemView.findViewById(R.id.refund_payment_cell_payment_type_text_view);
        amountTextView = (TextView) itemView.findViewById(R.id.refund_payment_cell_amount_text_view);
        cardholderTextView = (TextView) itemView.findViewById(R.id.refund_payment_cell_cardholder_text_view);
        cardNumberTextView = (TextView) itemView.findViewById(R.id.refund_payment_cell_card_number_text_view);
        authCodeTextView = (TextView) itemView.findViewById(R.id.refund_payment_cell_auth_code_text_view);
        dateTextView = (TextView) itemView.findViewById(R.id.refund_payment_cell_date_text_view);
    }

    @Override
    public void setDataItem(DataItem dataItem)
    {
        super.setDataItem(dataItem);

        // Items of any other type are still passed to the base class, but these views keep
        // whatever they showed before.
        if (dataItem instanceof RefundPaymentItem)
        {
            RefundPaymentItem refundPaymentItem = (RefundPaymentItem)dataItem;
            PaymentDetails details = refundPaymentItem.getPaymentDetails();

            // INVISIBLE keeps the radio icon's space in the layout even when the item is not
            // checkable, unlike the detail lines below, which use GONE. The selected or empty
            // drawable is set either way, so a later switch to checkable shows the right state.
            selectedImageView.setVisibility(refundPaymentItem.isCheckable() ? View.VISIBLE : View.INVISIBLE);
            selectedImageView.setImageResource(refundPaymentItem.isSelected() ? R.drawable.radio_selected : R.drawable.radio_empty);
            // The payment type label is localized against the application instance, not the row's
            // own context.
            paymentTypeTextView.setText(details.localizedPaymentType(talnorio.getInstance()));

            // Each optional detail follows the same pattern: a non-empty value is formatted into
            // its string resource and shown, and an empty one sets the view GONE so it takes no
            // space. For example, a payment with no cardholder name but last four digits 4242
            // shows only the card number line.
            if (details.getCardHolderName().length() > 0)
            {
                cardholderTextView.setText(talnorio.getInstance().getString(R.string.ReceiptCardholder, details.getCardHolderName()));
                cardholderTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                cardholderTextView.setVisibility(View.GONE);
            }

            if (details.getCardLast4Digit().length() > 0)
            {
                cardNumberTextView.setText(talnorio.getInstance().getString(R.string.CardNumberValue, details.getCardLast4Digit()));
                cardNumberTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                cardNumberTextView.setVisibility(View.GONE);
            }

            if (details.getAuthCode().length() > 0)
            {
                authCodeTextView.setText(talnorio.getInstance().getString(R.string.AuthNumberValue, details.getAuthCode()));
                authCodeTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                authCodeTextView.setVisibility(View.GONE);
            }

            // Only the date is tested for null as well as for length. The stored text is parsed,
            // then shown as the medium date, a single space, and the time with seconds.
            if (details.getPaymentDate() != null && details.getPaymentDate().length() > 0)
            {
                Date date = DateFormats.parseDateTimeQuietly(details.getPaymentDate());
                dateTextView.setText(DateFormats.formatMediumDate(date) + " " + DateFormats.formatTimeWithSeconds(date));
                dateTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                dateTextView.setVisibility(View.GONE);
            }

            // The amount shown is the item's refund amount, not any amount held in PaymentDetails,
            // so a partial refund shows only the part being refunded.
            amountTextView.setText(CurrencyFormatter.formatCurrency(refundPaymentItem.getRefundAmount()));
            // A zero refund amount is painted red. A non-zero amount gets the text colour of the
            // light or dark family of the item's scheme: for example, 12.50 under DarkAccent gets
            // talnorioDarkText. A scheme not named in the switch leaves the previous colour in
            // place.
            if (BigDecimalKt.isZero(refundPaymentItem.getRefundAmount()))
            {
                amountTextView.setTextColor(ThemeResources.getTalnorioRed());
            }
            else
            {
                switch (dataItem.getColorScheme())
                {
                    case Light:
                    case LightAccent:
                    case LightHighlight:
                    {
                        amountTextView.setTextColor(talnorio.getInstance().getResources().getColor(R.color.talnorioLightText));
                        break;
                    }

                    case Dark:
                    case DarkAccent:
                    case DarkHighlight:
                    {
                        amountTextView.setTextColor(talnorio.getInstance().getResources().getColor(R.color.talnorioDarkText));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Repaints the background and all six text views from the current item's colour scheme. The
     * three light schemes share talnorioLightText, the three dark ones share talnorioDarkText, and
     * within a family they differ only in background (BG, Accent or Highlight). If this runs after
     * setDataItem, the red set there for a zero amount is replaced by the scheme text colour.
     */
    @Override
    public void onDataItemChanged()
    {
        // Colours are resolved through the application's Resources rather than the view's context,
        // so they follow the application configuration.
        Resources res = talnorio.getInstance().getResources();

        // A scheme outside these six cases leaves the background and every text colour unchanged.
        switch (dataItem.getColorScheme())
        {
            case Light:
            {
                //noinspection deprecation
                itemView.setBackgroundColor(res.getColor(R.color.talnorioLightBG));

                //noinspection deprecation
                paymentTypeTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                amountTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                cardholderTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                cardNumberTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                authCodeTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                dateTextView.setTextColor(res.getColor(R.color.talnorioLightText));

                break;
            }

            case LightAccent:
            {
                //noinspection deprecation
                itemView.setBackgroundColor(res.getColor(R.color.talnorioLightAccent));

                //noinspection deprecation
                paymentTypeTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                amountTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                cardholderTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                cardNumberTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                authCodeTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                dateTextView.setTextColor(res.getColor(R.color.talnorioLightText));

                break;
            }

            case LightHighlight:
            {
                //noinspection deprecation
                itemView.setBackgroundColor(res.getColor(R.color.talnorioLightHighlight));

                //noinspection deprecation
                paymentTypeTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                amountTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                cardholderTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                cardNumberTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                authCodeTextView.setTextColor(res.getColor(R.color.talnorioLightText));
                //noinspection deprecation
                dateTextView.setTextColor(res.getColor(R.color.talnorioLightText));

                break;
            }

            case Dark:
            {
                //noinspection deprecation
                itemView.setBackgroundColor(res.getColor(R.color.talnorioDarkBG));

                //noinspection deprecation
                paymentTypeTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                amountTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                cardholderTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                cardNumberTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                authCodeTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                dateTextView.setTextColor(res.getColor(R.color.talnorioDarkText));

                break;
            }

            case DarkAccent:
            {
                //noinspection deprecation
                itemView.setBackgroundColor(res.getColor(R.color.talnorioDarkAccent));

                //noinspection deprecation
                paymentTypeTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                amountTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                cardholderTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                cardNumberTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                authCodeTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                dateTextView.setTextColor(res.getColor(R.color.talnorioDarkText));

                break;
            }

            case DarkHighlight:
            {
                //noinspection deprecation
                itemView.setBackgroundColor(res.getColor(R.color.talnorioDarkHighlight));

                //noinspection deprecation
                paymentTypeTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                amountTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                cardholderTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                cardNumberTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                authCodeTextView.setTextColor(res.getColor(R.color.talnorioDarkText));
                //noinspection deprecation
                dateTextView.setTextColor(res.getColor(R.color.talnorioDarkText));

                break;
            }
        }
    }
}
