package com.talnorio.androidclient.ui.register;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.register.RegisterFlow.orderItems;
import static com.talnorio.androidclient.ui.register.RegisterFlow.register;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The register as a user reaches it from Home: the menu, the order, the order's actions. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aTappedProductLandsOnTheOrderInLandscape() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            assertEquals(register.getString(R.string.Register), register.titleLayout.getTitleTextView().getText().toString());
            tapMenu(register, "Latte");
            assertTrue(orderItems(register), orderItems(register).contains("Latte"));
        }
    }

    @Test
    public void theOrderPanelOpensOverTheMenuInPortrait() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Espresso");
            click(register, R.id.order_fragment_portrait_order_button);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, register.findViewById(R.id.order_fragment_portrait_container).getVisibility());
            assertTrue(orderItems(register), orderItems(register).contains("Espresso"));
        }
    }
}
