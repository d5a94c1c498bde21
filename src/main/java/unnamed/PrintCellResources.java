/*
 * Re-exposes the print cells' layout and view ids from the app's R class, grouped in nested
 * classes named layout and id just as R groups them, so print cell code can reach them through
 * this one class. Each constant is read straight from R, so a resource that is renamed or removed
 * breaks the build here.
 */
package unnamed;

import com.talnorio.androidclient.R;

/**
 * The layouts and views of the print cells in com.talnorio.androidclient.print.ui.
 */
public final class PrintCellResources {
    /**
     * The five print cell layouts; each view id below starts with its layout's name, so
     * print_four_text_cell holds the four print_four_text views.
     */
    public static final class layout {
        public static final int print_barcode_cell = R.layout.print_barcode_cell;
        public static final int print_five_text_cell = R.layout.print_five_text_cell;
        public static final int print_four_text_cell = R.layout.print_four_text_cell;
        public static final int print_signature_cell = R.layout.print_signature_cell;
        public static final int print_two_text_cell = R.layout.print_two_text_cell;
    }

    public static final class id {
        public static final int print_barcode_image_view = R.id.print_barcode_image_view;
        public static final int print_five_text_first_text_view = R.id.print_five_text_first_text_view;
        public static final int print_five_text_second_text_view = R.id.print_five_text_second_text_view;
        public static final int print_five_text_third_text_view = R.id.print_five_text_third_text_view;
        public static final int print_five_text_fourth_text_view = R.id.print_five_text_fourth_text_view;
        public static final int print_five_text_fifth_text_view = R.id.print_five_text_fifth_text_view;
        public static final int print_four_text_first_text_view = R.id.print_four_text_first_text_view;
        public static final int print_four_text_second_text_view = R.id.print_four_text_second_text_view;
        public static final int print_four_text_third_text_view = R.id.print_four_text_third_text_view;
        public static final int print_four_text_fourth_text_view = R.id.print_four_text_fourth_text_view;
        /**
         * The signature cell has no numbered text views: it has two spacer text views, the x text
         * view and an image view, unlike the other text cells.
         */
        public static final int print_signature_first_spacer_text_view = R.id.print_signature_first_spacer_text_view;
        public static final int print_signature_second_spacer_text_view = R.id.print_signature_second_spacer_text_view;
        public static final int print_signature_x_text_view = R.id.print_signature_x_text_view;
        public static final int print_signature_image_view = R.id.print_signature_image_view;
        public static final int print_two_text_first_text_view = R.id.print_two_text_first_text_view;
        public static final int print_two_text_second_text_view = R.id.print_two_text_second_text_view;
    }
}
