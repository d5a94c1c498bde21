/*
 * Chooses LANDSCAPE_DEFAULT when the screen is wider than 800 dp and LightDialog otherwise;
 * subclasses cannot override this choice.
 */
package unnamed

abstract class ResponsiveDialogFragment : BaseDialogFragment3() {

    final override fun getDefaultStyle(): DialogStyle {
        return if (ViewUtil.getScreenWidthDp() > 800) {
            DialogStyle.LANDSCAPE_DEFAULT
        } else {
            DialogStyle.LightDialog
        }
    }
}
