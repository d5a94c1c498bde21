package unnamed

import android.os.Bundle
import com.talnorio.androidclient.R

abstract class BaseDialogFragment : ResponsiveDialogFragment() {
    override fun onActivityCreated(b: Bundle?) {
        super.onActivityCreated(b)
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun dismiss() {
        if (DeviceInfo2.isPortrait(context)) {
            // In portrait, dismissal waits 500 ms. If there is no view, nothing is posted and the
            // dialog stays.
            view?.postDelayed({
                super.dismiss()
            }, 500L)
        } else {
            super.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
