/*
 * Drives the app end to end under Robolectric. A barcode typed into a product in the menu editor
 * is saved to the server, and the register's scanner then receives that same code and puts the
 * product on the order. The static decoded helper stands in for the camera. It posts a
 * decode-succeeded message straight to the scanner view's internal handler, so no camera frames
 * are needed.
 */
package com.talnorio.androidclient.ui.register;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.register.RegisterFlow.orderItems;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.menu.edit.EditMenuActivity;
import com.talnorio.androidclient.ui.menu.edit.EditMenuActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import unnamed.ScannerFragment;

/** A barcode given to a product in the menu editor, then scanned at the register. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

    /** The camera's decoder finds the barcode in a frame: it hands the result to the scanner view's handler, as on a device. */
    public static void decoded(View scanner, String text) throws ReflectiveOperationException {
        // The handler to post to belongs to the inner BarcodeView, which sits inside the
        // DecoratedBarcodeView wrapper found by id.
        BarcodeView camera = ((DecoratedBarcodeView) scanner.findViewById(R.id.scanner_fragment_barcode)).getBarcodeView();
        // resultHandler is private in BarcodeView, so it is reached by reflection;
        // getDeclaredField throws NoSuchFieldException if the field is absent.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // The result carries only the text and the UPC_A format; its raw bytes, result points and
        // source frame are all null.
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.UPC_A), null);
        ((Handler) handler.get(camera)).obtainMessage(R.id.zxing_decode_succeeded, result).sendToTarget();
    }

    /**
     * The string typed into Latte's editor must be the same one the scan later delivers, or the
     * order never gains Latte.
     */
    @Test
    public void aBarcodeSetInTheEditorAddsItsProductWhenScanned() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Activity home = HomeFlow.home(flow);
            HomeFlow.backOffice(flow, home, R.string.Menu);
            EditMenuActivity menu = flow.next(EditMenuActivity.class);
            RecyclerView items = menu.findViewById(R.id.main_menu_fragment_items_recyclerview);
            // Waits until the adapter is set and lists exactly two products, so that Latte can be
            // found and opened.
            waitFor("the products", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
            EditMenuActivityTest.openItem(menu, "Latte");
            View editor = EditMenuActivityTest.dialog(menu);
            ((TextView) editor.findViewById(R.id.edit_product_barcode_edittext)).setText("012345678905");
            AppFlow.clickText(editor, menu.getString(R.string.Save));
            // The scan step starts only after the stored products record holds the code as partNo.
            waitFor("the barcode on the server", () -> EditMenuActivityTest.storedText(flow, "products", 4002).contains("\"partNo\":\"012345678905\""));
            AppFlow.callsEnded();

            RegisterActivity register = RegisterFlow.register(flow, home);
            AppFlow.click(register, R.id.register_activity_scan_button);
            // The scan button adds a ScannerFragment to the register; the first one in the
            // fragment manager is taken, and the test fails if there is none.
            ScannerFragment scanner = (ScannerFragment) register.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof ScannerFragment).findFirst().orElseThrow(AssertionError::new);
            // the camera keeps seeing the barcode; the scanner takes it once a second has passed since it opened
            waitFor("the scanned latte on the order", () -> {
                try {
                    // Each poll posts one more decode message, so the scan is repeated until the
                    // scanner accepts one and Latte shows on the order.
                    decoded(scanner.requireView(), "012345678905");
                } catch (ReflectiveOperationException e) {
                    // The condition lambda cannot throw the checked reflection exception, so it is
                    // wrapped in an AssertionError.
                    throw new AssertionError(e);
                }
                return orderItems(register).contains("Latte");
            });
        }
    }
}
