/*
 * Reads the chooser's arguments from the bundle: key and title when constructed, and the items and
 * choice mode lazily on first use. The choice handler is built once from that mode and the items,
 * while callbackType rereads the bundle on every access.
 */
package unnamed

import android.os.Bundle
import com.talnorio.androidclient.talnorio

class CommonLIstChooserFragmentViewModel(args: Bundle) : BundleViewModel(args, talnorio.getInstance()) {

    val key : String = args.getString("key") as String

    val title : String = args.getString("title") as String

    val clickTypeChoice : ChoiceMode by lazy{
        args.getSerializable("EXTRA_CLICK_CHOICE") as ChoiceMode
    }

    val choiceHandler : BaseChoice by lazy{
        ChoiceFactory.create(clickTypeChoice, data)
    }

    val data : Array<ListChooserData> by lazy {
        args.getSerializable("list") as Array<ListChooserData>
    }

    val callbackType : CallbackType
        get() = args?.getSerializable("TYPE") as CallbackType
}
