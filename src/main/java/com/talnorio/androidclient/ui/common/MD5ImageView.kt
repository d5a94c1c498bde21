/*
 * Loads a merchant image into a Fresco drawee view through the companion's loadImage. The
 * repository is asked for a thumbnail URL for the merchant id and md5. Each URL it emits is set on
 * the view inside ThreadUtil.runInBackground. Errors are only logged, and completion and the
 * subscription are ignored.
 */
package com.talnorio.androidclient.ui.common

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import unnamed.Logger
import unnamed.MerchantImageRepository
import unnamed.SignedUrlResponse
import unnamed.ThreadUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MD5ImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SimpleDraweeView(context, attrs, defStyleAttr) {

    companion object {
        fun loadImage(merchantId: Long, md5: String, imageView: MD5ImageView, listener: ControllerListener<ImageInfo>?) {
            MerchantImageRepository.fetchThumbnail(merchantId, md5, object : Observer<SignedUrlResponse> {
                override fun onNext(response: SignedUrlResponse) {
                    ThreadUtil.runInBackground {
                        // With a listener, a controller is built so the listener receives load
                        // events. This block returns Unit, so the elvis branch runs only when
                        // listener is null.
                        listener?.run {
                            val controller = Fresco.newDraweeControllerBuilder()
                                .setUri(response.signedUrl)
                                .setControllerListener(listener)
                                .build()
                            imageView.controller = controller
                        } ?: run {
                            imageView.setImageURI(response.signedUrl)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    Logger.debugThrowable(e)
                }

                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {}

            })
        }
    }

}
