/*
 * Shows store-credit transactions in a RecyclerView, one row each with a type label, order id,
 * creation time and amount. The list comes from the constructor or setTransactions and is read on
 * every bind and count, so it must not be null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.storecredit.StoreCreditTransaction;
import com.talnorio.androidclient.talnorio;

import java.util.List;

public class StoreCreditTransactionAdapter extends RecyclerView.Adapter {
    private List<StoreCreditTransaction> transactions;

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createTransactionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever makes TransactionViewHolder, so this cast holds for every
        // row.
        this.bindTransaction((TransactionViewHolder)holder, position);
    }

    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        public final TextView totalText;
        public final TextView orderText;
        public final TextView dateText;
        public final TextView amountText;
        public final TextView balanceText;

        public TransactionViewHolder(View itemView) {
            super(itemView);

            this.totalText = itemView.findViewById(R.id.item_transaction_detail_totals_text);
            this.orderText = itemView.findViewById(R.id.item_transaction_detail_order_text);
            this.dateText = itemView.findViewById(R.id.item_transaction_detail_date_text);
            this.amountText = itemView.findViewById(R.id.item_transaction_detail_amount_text);
            this.balanceText = itemView.findViewById(R.id.item_transaction_detail_balance_text);
        }
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up on the next
     * bind.
     */
    public StoreCreditTransactionAdapter(List<StoreCreditTransaction> transactions) {
        this.transactions = transactions;
    }

    public void setTransactions(List<StoreCreditTransaction> transactions) {
        this.transactions = transactions;
    }

    public TransactionViewHolder createTransactionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction_detail, parent, false);

        return new TransactionViewHolder(view);
    }

    public void bindTransaction(TransactionViewHolder holder, int position) {
        StoreCreditTransaction transaction = this.transactions.get(position);
        // The credit label depends on orientation: portrait uses the shorter Credit string and
        // other orientations the StoreCredit string.
        String creditString = talnorio.getInstance().getString(
                DeviceInfo.isPortrait(talnorio.getInstance().getBaseContext()) ? R.string.Credit : R.string.StoreCredit
        );

        // Transaction type 0 gets the credit label, type 1 the SC_Charge string and type 2 the
        // SC_Payment string.
        switch (transaction.getTransactionType().intValue()) {
            case 0:
                holder.totalText.setText(creditString);

                break;
            case 1:
                holder.totalText.setText(talnorio.getInstance().getString(R.string.SC_Charge));

                break;
            case 2:
                holder.totalText.setText(talnorio.getInstance().getString(R.string.SC_Payment));

                break;
        }

        holder.orderText.setText(transaction.getOrderId());
        holder.dateText.setText(DateFormats.formatDateTimeAmPm(transaction.getTimeCreated()));

        // Type 1 amounts are shown negated, so an issued amount of 25 appears as -25 in the
        // currency format; every other type shows the issued amount as it is.
        if (transaction.getTransactionType().intValue() == 1) {
            holder.amountText.setText(CurrencyFormatter.formatRoundedCurrency(transaction.getIssuedAmount().negate()));
        } else {
            holder.amountText.setText(CurrencyFormatter.formatRoundedCurrency(transaction.getIssuedAmount()));
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the size of whichever list was set last.
        return this.transactions.size();
    }
}
