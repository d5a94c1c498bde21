/*
 * Shows one onboarding image from a URL passed as an argument, with a progress view until the
 * image loads. A Fresco controller loads the image. Its listener logs failures. On success it
 * clears the container background, hides the progress view and notifies the host through
 * ImageLoadedCallback.
 */
package unnamed

import android.accounts.NetworkErrorException
import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.talnorio.androidclient.R
import kotlinx.android.synthetic.main.first_time_user_fragment.*

class FirstTimeUserFragment2 : BaseFragment() {

    interface ImageLoadedCallback {
        fun onImageLoaded()
    }

    companion object {
        fun newInstance(url: String): FirstTimeUserFragment2 = FirstTimeUserFragment2().apply {
            addArgsOnCreate {
                putString("EXTRA_URL", url)
            }
        }
    }

    // This is set in onAttach only when the host context implements the interface. Otherwise the
    // first successful load throws when it reads this property.
    lateinit var imageLoadedCallback: ImageLoadedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ImageLoadedCallback) {
            imageLoadedCallback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.first_time_user_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment has no arguments or no EXTRA_URL string.
        val url = Uri.parse(arguments?.getString("EXTRA_URL")!!)
        val request = ImageRequestBuilder.newBuilderWithSource(url).build()
        val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                    override fun onFailure(id: String?, throwable: Throwable?) {
                        super.onFailure(id, throwable)
                        // A null throwable is replaced, so a failure is still logged.
                        Logger.debugThrowable(throwable ?: NetworkErrorException("Unknown error"))
                    }

                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                        super.onFinalImageSet(id, imageInfo, animatable)
                        // The load can finish after the fragment has been removed. The check keeps
                        // context!! and the view lookups from running then.
                        if (isAdded) {
                            first_time_user_container.also {
                                it.setBackgroundColor(ContextCompat.getColor(context!!, R.color.transparent))
                            }
                            first_time_progress.also {
                                it.goneAlpha()
                            }
                            imageLoadedCallback.onImageLoaded()
                        }
                    }
                }).build()
        first_time_user_image.also {
            // The request is made through this controller once the view uses it.
            it.controller = controller
        }
    }
}
