package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnorio.androidclient.talnorio

class TablesViewModelFactory(
    private val args: Bundle,
    app: Application = talnorio.getInstance()
) : ViewModelProvider.AndroidViewModelFactory(app) {

    override fun <T : ViewModel> create(clz: Class<T>): T {
        // getInt returns 0 when the key is absent, giving the page of all tables; values outside 0..2
        // throw.
        return when (val pos = args.getInt("ARGS_POS")) {
            0 -> TableAllPage(args)
            1 -> TableAvailablePage(args)
            2 -> TableOccupiedPage(args)
            else -> throw NotImplementedError(pos.toString())
        } as T
    }
}
