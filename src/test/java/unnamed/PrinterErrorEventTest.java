package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.epson.epos2.printer.PrinterStatusInfo;
import com.talnorio.androidclient.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A printer error is posted by PrinterInfoUtils (under the name MessageBus in the first commit) and
 * reaches the screens, which subscribe on EventBus.getDefault().
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterErrorEventTest {
    public static class Screen {
        final List<DialogParams> dialogs = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDialog(DialogParams params) {
            dialogs.add(params);
        }
    }

    @Test
    public void offlinePrinterErrorReachesTheDefaultBus() {
        Context context = ApplicationProvider.getApplicationContext();
        Screen screen = new Screen();
        EventBus.getDefault().register(screen);
        try {
            // A printer that reports nothing is offline.
            assertTrue(PrinterInfoUtils.reportPrinterErrors(context, new PrinterStatusInfo()));
        } finally {
            EventBus.getDefault().unregister(screen);
        }
        assertEquals(1, screen.dialogs.size());
        assertEquals(context.getString(R.string.Error), screen.dialogs.get(0).title);
        assertTrue(screen.dialogs.get(0).message.startsWith(context.getString(R.string.handlingmsg_err_offline)));
    }
}
