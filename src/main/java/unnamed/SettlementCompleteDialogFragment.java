/*
 * Dialog shown after settlement that reports how many transactions were submitted and how many
 * failed. setTransactions stores both lists, and onCreateView reads them to fill the count and
 * summary texts. The done button just closes the dialog, while print sends both lists to the
 * default receipt printer and then closes it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;

import java.util.ArrayList;

public class SettlementCompleteDialogFragment extends BaseDialogFragment3 {

    private ArrayList<BaseTransactionInfo> submittedTransactions;
    private ArrayList<BaseTransactionInfo> failedTransactions;

    private TextView countTextView;
    private TextView submittedTextView;
    private TextView failedTextView;
    private TextView doneButton;
    private TextView printButton;


    /**
     * Must be called before the view is created; the lists are kept by reference, and a null list
     * counts as zero.
     */
    public void setTransactions(ArrayList<BaseTransactionInfo> submittedTransactions, ArrayList<BaseTransactionInfo> failedTransactions) {
        this.submittedTransactions = submittedTransactions;
        this.failedTransactions = failedTransactions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settlement_complete_dialog, container);

        int submittedCount = submittedTransactions != null ? submittedTransactions.size() : 0;
        int failedCount = failedTransactions != null ? failedTransactions.size() : 0;

        countTextView = view.findViewById(R.id.settlement_complete_count_text_view);
        // The large count shows only the submitted total: with 12 submitted and 3 failed, this
        // shows 12, and the 3 appears only in the failed line.
        countTextView.setText("" + submittedCount);
        submittedTextView = view.findViewById(R.id.settlement_complete_submitted_text_view);
        submittedTextView.setText(getString(R.string.SettlementSubmittedTransactions, "" + submittedCount));
        failedTextView = view.findViewById(R.id.settlement_complete_failed_text_view);
        failedTextView.setText(getString(R.string.SettlementFailedTransactions, "" + failedCount));

        doneButton = view.findViewById(R.id.settlement_complete_done_button);
        doneButton.setOnClickListener(this::onDoneClicked);
        printButton = view.findViewById(R.id.settlement_complete_print_button);
        printButton.setOnClickListener(this::onPrintClicked);

        return view;
    }

    private void onDoneClicked(View view) {
        dismiss();
    }

    private void onPrintClicked(View view) {
        Context context = requireContext();
        // Printing runs before dismiss, while the fragment is still attached and requireContext
        // can succeed.
        ReceiptPrinter.createForDefaultPrinter(context).printSettlementSummary(context, submittedTransactions, failedTransactions, false);
        dismiss();
    }
}
