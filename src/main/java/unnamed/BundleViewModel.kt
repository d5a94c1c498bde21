/*
 * View model base that keeps the optional arguments bundle it was built with.
 */
package unnamed

import android.app.Application
import android.os.Bundle

abstract class BundleViewModel(val args: Bundle?, app: Application) : BaseViewModel(app)
