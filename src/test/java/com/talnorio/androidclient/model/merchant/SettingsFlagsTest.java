/*
 * Checks that turning one settings flag off leaves the other flags as they were, using a minimal
 * Flags class that holds the bits in a single int. Flags defines only the three accessors, so the
 * setValue and getValue calls in the test are the interface's default methods.
 */
package com.talnorio.androidclient.model.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsFlagsTest {

    /** The flags object that merchant settings keep: FlagsOperations over one int. */
    private static class Flags implements FlagsOperations {
        private int flags;
        private final BitHelper helper = new BitHelper();
        @Override public int getFlags() { return flags; }
        @Override public void setFlags(int value) { flags = value; }
        @Override public BitHelper getHelper() { return helper; }
    }

    /**
     * The expected int of 4 after the three calls shows that only DontRemindStockTake's bit is
     * still set: clearing ShowFTUE did not touch it, and UnusedFlag, never set, reads false.
     */
    @Test
    public void settingOneFlagKeepsTheOthers() {
        Flags merchant = new Flags();
        merchant.setValue(SettingsFlags.ShowFTUE, true);
        merchant.setValue(SettingsFlags.DontRemindStockTake, true);
        merchant.setValue(SettingsFlags.ShowFTUE, false);

        assertFalse(merchant.getValue(SettingsFlags.ShowFTUE));
        assertTrue(merchant.getValue(SettingsFlags.DontRemindStockTake));
        assertFalse(merchant.getValue(SettingsFlags.UnusedFlag));
        assertEquals(4, merchant.getFlags());
    }
}
