package com.talnorio.androidclient.ui.common

import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import unnamed.WebActivityArgs

class WebActivity : BaseToolBarActivity() {

    companion object;

    private val args by lazy { WebActivityArgs.fromIntent(intent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this@WebActivity

        val layout = RelativeLayout(context)
        val webView = WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            settings.javaScriptEnabled = true

            webViewClient = object: WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    setLoading(false)
                }
            }
        }
        // A URL takes precedence over a body; with neither, the activity fails to create.
        if (!TextUtils.isEmpty(args.url)) {
            setLoading(true)
            webView.loadUrl(args.url)
        } else if (!TextUtils.isEmpty(args.body)) {
            // An XML declaration is put in front of the body before it is loaded as UTF-8 HTML.
            val htmlDoc = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + args.body
            webView.loadData(stripAnchorTags(htmlDoc), "text/html; charset=UTF-8", null)
        } else {
            throw IllegalArgumentException("Must have URL of Body")
        }
        layout.addView(webView)

        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleSmall)
        layout.addView(progressBar, RelativeLayout.LayoutParams(60, 60).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })

        setContentView(layout)
    }

    /**
     * Removes each opening <a ...> tag (not a tag such as <aside> whose name only starts with a) and
     * the next </a>, if there is one, while keeping the link text, e.g. "x<a href=y>go</a>z" becomes
     * "xgoz". The closing tag is removed first because it lies later in the string, so the opening
     * tag's indices stay valid.
     */
    private tailrec fun stripAnchorTags(doc: String): String {
        val anchorStart = Regex("<a[\\s>]", RegexOption.IGNORE_CASE).find(doc)?.range?.first ?: -1
        if (anchorStart == -1) return doc
        val anchorEnd = doc.indexOf(">", anchorStart, ignoreCase = true)
        val closingAnchorStart = doc.indexOf("</a>", anchorEnd, ignoreCase = true)
        if (closingAnchorStart == -1) return doc.removeRange(anchorStart..anchorEnd).let(::stripAnchorTags)
        val closingAnchorEnd = closingAnchorStart + 4
        return doc.removeRange(closingAnchorStart until closingAnchorEnd).removeRange(anchorStart..anchorEnd).let(::stripAnchorTags)
    }
}
