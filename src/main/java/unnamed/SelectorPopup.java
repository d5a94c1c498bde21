/*
 * Shows a list of options in a popup window with an optional title and reports the option the user
 * picks. A SelectableAdapter renders the options and calls back into this popup, which passes the
 * choice to the caller's OptionListener and then closes itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;

public class SelectorPopup extends PopupWindow implements SelectableAdapter.SelectionListener {
    private final RecyclerView recyclerView;
    private final OptionListener listener;
    private final TextView titleText;

    public interface OptionListener {
        void optionSelected(Object option, int position);
    }

    public SelectorPopup(Context context, String title, int selectedIndex, Class<?> optionClass, ArrayList optionList, OptionListener listener) {
        // Without explicit dimensions the popup wraps its content in both directions.
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, title, selectedIndex, optionClass, optionList, listener);
    }
    public SelectorPopup(Context context, int width, int height, String title, int selectedIndex, Class<?> optionClass, ArrayList optionList, OptionListener listener) {
        super(width, height);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup dismiss it.
        this.setBackgroundDrawable(new PaintDrawable());
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        final View content =  LayoutInflater.from(context).inflate(R.layout.selector_popup,null);
        this.titleText = content.findViewById(R.id.selector_popup_title);
        this.recyclerView = content.findViewById(R.id.selector_popup_recycler_view);

        // Set title content and visibility
        if (title == null) {
            // A null title hides the title view entirely instead of showing it empty.
            this.titleText.setVisibility(View.GONE);
        } else {
            this.titleText.setText(title);
            this.titleText.setVisibility(View.VISIBLE);
        }

        SelectableAdapter adapter = new SelectableAdapter(selectedIndex, optionClass , optionList, new ArrayList<>(), 1, 1, false, this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(talnorio.getInstance()));
        this.recyclerView.setAdapter(adapter);

        // Assigned before the popup can be shown, so it is in place before any selection reaches
        // optionSelected.
        this.listener = listener;

        this.setContentView(content);
    }

    @Override
    public void onSelectionChanged(ArrayList selections) {
        // Ignored
    }

    @Override
    public void onItemDeselected(Object val, int pos) {
        // Ignored
    }

    @Override
    public void optionSelected(Object option, int position) {
        // The caller is notified before the popup closes, with the chosen option and its position
        // in the list.
        this.listener.optionSelected(option, position);
        this.dismiss();
    }
}
