/*
 * Shows one first-time-user step image, loaded by URL through Fresco. newInstance stores the URL
 * in the arguments, and onViewCreated reads it and attaches a controller. When the final image is
 * set, the controller's listener clears the container background, hides the progress bar and tells
 * the host through ImageLoadedCallback. Load failures are only logged.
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
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.talnorio.androidclient.R
import com.talnorio.androidclient.R.id as Id

class FirstTimeUserFragment : BaseFragment() {
    companion object {
        private const val EXTRA_URL = "EXTRA_URL"

        fun newInstance(url: String) = FirstTimeUserFragment().apply { addArgsOnCreate { putString(EXTRA_URL, url) } }
    }
    interface ImageLoadedCallback {
        fun onImageLoaded()
    }
    /**
     * Assigned in onAttach only when the host context implements the callback; it is read after
     * the image loads.
     */
    lateinit var imageLoadedCallback: ImageLoadedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ImageLoadedCallback) imageLoadedCallback = context
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.first_time_user_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The URL must have been put in by newInstance; without it the !! throws.
        val imageUrl = arguments?.getString(EXTRA_URL)!!
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()
        // The listener is set on the builder, so it is part of the controller from the first
        // request.
        val controller = Fresco.newDraweeControllerBuilder().apply {
            setImageRequest(request)
            setControllerListener(createImageLoadedListener())
        }.build()
        requireView().findViewById<SimpleDraweeView>(Id.first_time_user_image).apply {
            setController(controller)
        }
    }

    private fun createImageLoadedListener(): BaseControllerListener<ImageInfo> {
        return object : BaseControllerListener<ImageInfo>() {
            override fun onFailure(id: String?, throwable: Throwable?) {
                super.onFailure(id, throwable)
                // A null throwable is replaced with a generic error, so something is always
                // logged.
                Logger.debugThrowable(throwable ?: NetworkErrorException("Unknown error"))
            }

            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(id, imageInfo, animatable)
                // The image may finish after the fragment is detached; returning here avoids
                // touching a view or context that is no longer there.
                if (!isAdded) return
                requireView().findViewById<FrameLayout>(Id.first_time_user_container)!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.transparent))
                requireView().findViewById<ProgressBar>(Id.first_time_progress)!!.goneAlpha()
                imageLoadedCallback.onImageLoaded()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
