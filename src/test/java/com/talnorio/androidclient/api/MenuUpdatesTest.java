package com.talnorio.androidclient.api;

import static com.talnorio.androidclient.api.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.talnorio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import unnamed.MenuApi;
import unnamed.MenuItemResponse;
import unnamed.MenuRegistry;
import unnamed.MenuUpdatesResponse;

/**
 * Menu sync through MenuApi as the menu registry and the product editor call it: the full menu
 * from the server, then a product added through the API (as another register adds one) reaches
 * this register's menu with the next incremental update, and is in the menu file a restart loads.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuUpdatesTest {
    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void aProductAddedOnTheServerComesWithTheNextUpdate() throws Exception {
        TestBackend.signInAndSyncStore();
        MenuRegistry menu = talnorio.getInstance().getMenuRegistry();
        assertEquals(1, (int) call(MenuUpdatesResponse.class, cb -> MenuApi.getMenuUpdates(true, cb)).body().getMenuUpdated());
        assertEquals("Espresso", menu.findProductById(4001L).getName());

        Product muffin = new Product();
        muffin.setName("Muffin");
        muffin.setPrice(new BigDecimal("3.25"));
        muffin.setCategoryId(3002L);
        Long id = call(MenuItemResponse.class, cb -> MenuApi.addMenuItem(muffin, cb)).body().getIdentifier();
        assertNull(menu.findProductById(id));

        assertEquals(2, (int) call(MenuUpdatesResponse.class, cb -> MenuApi.getMenuUpdates(false, cb)).body().getMenuUpdated());
        assertEquals("Muffin", menu.findProductById(id).getName());
        assertEquals(0, new BigDecimal("3.25").compareTo(menu.findProductById(id).getPrice()));
        assertTrue(menu.findCategoryById(3002L).getProducts().contains(menu.findProductById(id)));

        // the menu is kept in a file, which a restarted app loads (into the app's registry) before any sync
        new MenuRegistry().loadMenuFromFile();
        assertEquals("Muffin", menu.findProductById(id).getName());
    }
}
