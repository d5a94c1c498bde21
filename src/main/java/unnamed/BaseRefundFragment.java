/*
 * Keeps a refund screen's delegate as a weak reference and defines the callbacks that a refund
 * flow host has to provide. When the fragment attaches, the hosting context becomes the delegate
 * if it implements the interface. Otherwise a fallback is installed whose callbacks do nothing and
 * whose refund state wraps the active order. Subclasses reach the host only through getDelegate,
 * which can return null.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;

import java.lang.ref.WeakReference;

public abstract class BaseRefundFragment extends DelegateFragment
{
	public Delegate getDelegate()
	{
		// Returns null when no reference is stored, when the referent has been collected, or when
		// the inherited reference holds a delegate that is not this refund subtype.
		return (delegate != null && delegate.get() instanceof Delegate) ? (Delegate) delegate.get() : null;
	}

	public void setDelegate(Delegate delegate_)
	{
		// A weak reference does not keep the host alive, and passing null clears the stored
		// reference.
		delegate = (delegate_ != null) ? new WeakReference<>(delegate_) : null;
	}

	public interface Delegate extends DelegateFragment.Delegate
	{
		RefundState getRefundState();

		void showTotals();

		void showSummary();

		void showEmptyState();

		void showReceiptOptions();

		void showReceiptPicker();

		void showError();

		void showPaymentList();

		void showRefundConfirmation();

		void setConfirmEnabled(Boolean val);

		void refund();

		void clearSelection();

		void emailPayment(PaymentDetails paymentDetails);

		void hideLoading();

		void showLoading();

		void onBackPressed();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		Delegate localDelegate;
		if (context instanceof Delegate) {
			localDelegate = (Delegate) context;
		} else
		{
			// In the fallback, every UI callback is a no-op and both button factories return null,
			// so callers that use these results must handle null.
			localDelegate = new Delegate() {
				@Override
				public RefundState getRefundState() {
					// Each call wraps the current active order in a new RefundState, so state is
					// not carried over between calls.
					return new RefundState(talnorio.getInstance().getOrderManager().getActiveOrder());
				}

				@Override
				public void showTotals()
				{

				}

				@Override
				public void showSummary()
				{

				}

				@Override
				public void showEmptyState()
				{

				}

				@Override
				public void showReceiptOptions()
				{

				}

				@Override
				public void showReceiptPicker()
				{

				}

				@Override
				public void showError()
				{

				}

				@Override
				public void showPaymentList()
				{

				}

				@Override
				public void showRefundConfirmation()
				{

				}

				@Override
				public void setConfirmEnabled(Boolean val)
				{

				}

				@Override
				public void refund()
				{

				}

				@Override
				public void clearSelection()
				{

				}

				@Override
				public void emailPayment(PaymentDetails paymentDetails)
				{

				}

				@Override
				public void hideLoading()
				{

				}

				@Override
				public void showLoading()
				{

				}

				@Override
				public void onBackPressed() {

				}

				@Override
				public ImageView createImageButton(boolean visibility, boolean enabled)
				{
					return null;
				}

				@Override
				public TextView createTextButton(boolean visibility, String label, View.OnClickListener listener)
				{
					return null;
				}

				@Override
				public void setTitleText(String text)
				{

				}
			};
		}
		// Runs after super.onAttach, so a delegate is always set once attach completes, either the
		// host or the fallback.
		setDelegate(localDelegate);
	}

}
