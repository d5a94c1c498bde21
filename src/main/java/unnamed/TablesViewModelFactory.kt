package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnorio.androidclient.talnorio

class TablesViewModelFactory(
    private val args: Bundle,
    app: Application = talnorio.getInstance() as Application
) : ViewModelProvider.AndroidViewModelFactory(app) {

    override fun <T : ViewModel> create(clz: Class<T>): T {
        // getInt returns 0 when the key is absent, giving the occupied page; values outside 0..2
        // throw.
        return when (val pos = args.getInt("ARGS_POS")) {
            0 -> TableOccupiedPage(args)
            1 -> TableAllPage(args)
            2 -> TableAvailablePage(args)
            else -> throw NotImplementedError(pos.toString())
        } as T
    }
}
