/*
 * Shows a list of help articles that is fetched in the background each time the screen starts. The
 * request runs on the IO scheduler and its results come back on the main thread. The subscription
 * is added to the inherited disposables and drives the loading indicator on and off. Each page
 * received replaces the list's adapter and shows the list.
 */
package com.talnorio.androidclient.ui.dashboard.tutorial

import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.common.BaseActivity
import com.talnorio.androidclient.ui.common.BaseToolBarActivity
import unnamed.ArticlePage
import unnamed.HelpArticleAdapter
import unnamed.HelpService
import unnamed.Logger
import unnamed.WebLauncher
import unnamed.visibleAlpha
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements WebLauncher by returning itself as the activity, and passes itself to the article
 * adapter as the launcher.
 */
class TutorialActivity : BaseToolBarActivity(), WebLauncher {
    override val activity: BaseActivity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tutorial_activity)
    }

    override fun onStart() {
        super.onStart()

        // Runs in onStart rather than onCreate, so the articles are fetched again every time the
        // activity comes back to the foreground.
        HelpService.fetchArticles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : Observer<ArticlePage> {
                            override fun onError(e: Throwable) {
                                Logger.debug(e.toString())
                                // On failure the error is only logged and the spinner hidden, so
                                // any list shown by an earlier fetch stays on screen.
                                setLoading(false)
                            }

                            override fun onComplete() {
                            }

                            override fun onNext(value: ArticlePage) {
                                showData(value)
                            }

                            override fun onSubscribe(d: Disposable) {
                                // Keeping the Disposable in the shared disposables lets the base
                                // activity's lifecycle handling end the request.
                                disposables.add(d)
                                setLoading(true)
                            }

                            private fun showData(data: ArticlePage) {
                                // The adapter and layout manager are set for every page received,
                                // the divider only once, then the list fades in.
                                var recycleView = findViewById<RecyclerView>(R.id.help_activity_recycler)
                                recycleView.adapter =
                                        HelpArticleAdapter(data.articles, this@TutorialActivity)

                                recycleView.layoutManager = LinearLayoutManager(this@TutorialActivity)

                                val divider =
                                        DividerItemDecoration(recycleView.context, DividerItemDecoration.VERTICAL)

                                // Because onStart fetches again on each return, adding the divider
                                // unconditionally would stack another one on the same RecyclerView
                                // each time.
                                if (recycleView.itemDecorationCount == 0) {
                                    recycleView.addItemDecoration(divider)
                                }

                                recycleView.visibleAlpha()
                                setLoading(false)
                            }
                        }
                )
    }
}
