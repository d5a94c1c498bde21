package com.talnorio.androidclient.ui.presentation

import android.app.Activity
import android.app.Presentation
import android.content.Context
import android.graphics.BitmapFactory
import android.hardware.display.DisplayManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.cfd.CFDDownloader
import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.talnorio
import unnamed.PaymentListener
import unnamed.ThreadUtil

/**
 * The customer-facing display: a Presentation on the first presentation display, over the screen
 * in front, showing the active order (OrderPresentationView), amounts and alerts, and the
 * merchant's splash when idle. With no second display every event is ignored.
 */
class CustomerDisplay : PaymentListener {

    private var presentation: Presentation? = null
    private var owner: Activity? = null
    private var lines: TextView? = null
    private var splash: ImageView? = null

    /** The shown presentation, made again when the screen in front changed. */
    private fun screen(): Presentation? {
        val activity = talnorio.getInstance().currentActivity ?: return presentation
        if (activity == owner && presentation?.isShowing == true) {
            return presentation
        }
        presentation?.dismiss()
        presentation = null
        owner = null
        val manager = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val display = manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).firstOrNull() ?: return null
        val shown = Presentation(activity, display)
        val context = shown.context
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        lines = TextView(context)
        column.addView(lines)
        column.addView(OrderPresentationView(context), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        splash = ImageView(context)
        splash!!.visibility = View.GONE
        splash!!.scaleType = ImageView.ScaleType.FIT_CENTER
        val root = FrameLayout(context)
        root.addView(column)
        root.addView(splash)
        shown.setContentView(root)
        shown.show()
        presentation = shown
        owner = activity
        return shown
    }

    private fun setLines(text: String) {
        screen() ?: return
        lines!!.text = text
    }

    private fun string(id: Int) = talnorio.getInstance().getString(id)

    /** A null order is the register's exit: the display goes idle and shows the splash. */
    override fun onOrderReady(order: OrderDetails?) {
        setLines("")
        if (order == null) showSplash() else clearSplash()
    }

    override fun showAlert(title: String, description: String) = setLines(title + "\n" + description)

    override fun onPaymentStarted() = setLines("")

    override fun onPaymentCancelled() = setLines("")

    override fun onPaymentApproved() = setLines(string(R.string.Approved))

    override fun onPaymentDeclined() = setLines(string(R.string.Declined))

    /** The screen in front hands itself in: the display comes up over it. */
    override fun registerHandler(handler: PaymentListener.PaymentHandler) {
        screen()
    }

    override fun onLogout() {
        presentation?.dismiss()
        presentation = null
        owner = null
    }

    override fun showAmount(title: String, amount: String) = setLines("$title $amount")

    override fun showLine(title: String, amount: String) {
        screen() ?: return
        lines!!.append((if (lines!!.length() > 0) "\n" else "") + "$title $amount")
    }

    /** On the main thread: the splash's download ends on the thread that fetched it. */
    override fun showSplash() = ThreadUtil.runInBackground {
        screen() ?: return@runInBackground
        val image = BitmapFactory.decodeFile(CFDDownloader.getSplashFullPath()) ?: return@runInBackground
        splash!!.setImageBitmap(image)
        splash!!.visibility = View.VISIBLE
    }

    override fun clearSplash() {
        screen() ?: return
        splash!!.setImageDrawable(null)
        splash!!.visibility = View.GONE
    }
}
