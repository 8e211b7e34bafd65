/*
 * A loading dialog that plays a Lottie animation while it is up and stops and hides the animation
 * when it is dismissed. Every show goes through showWithAnimation, which makes the animation view
 * visible and starts ShowAnimationJob on the main dispatcher before the dialog window appears.
 * dismiss undoes this by clearing the shown flag, cancelling the animation and hiding the view.
 * The back key calls onCancelListener first.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.qihoo.browser.filepicker.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A null context fails here with a NullPointerException, because of the !! operator.
 */
class LoadingDialog(context: Context?) : Dialog(context!!, R.style.loading_dialog) {

    var shown = false
    var onCancelListener: () -> Unit = LoadingCallbacks.noOp
    var animationPath = "lottie/common_loading.json"
    val animationView: LottieAnimationView

    init {
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.common_loading_view_layout)

        val title = findViewById<TextView>(R.id.common_loading_text)
        val subtitle = findViewById<TextView>(R.id.common_loading_sub_text)
        val cancel = findViewById<TextView>(R.id.common_loading_cancel_btn)
        animationView = findViewById(R.id.common_loading_view)

        window?.attributes?.dimAmount = 0.5f

    }

    override fun show() {
        showWithAnimation()
    }

    override fun dismiss() {
        shown = false
        animationView.clearAnimation()
        animationView.cancelAnimation()
        animationView.visibility = View.GONE
        super.dismiss()
    }

    fun isShown() = shown

    fun showWithAnimation() {
        animationView.clearAnimation()
        animationView.visibility = View.VISIBLE
        GlobalScope.launch(Dispatchers.Main, block = ShowAnimationJob(this))
        super.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancelListener()
        }
        // The default result is still returned, so after the listener runs the back key gets the
        // dialog's normal handling.
        return super.onKeyDown(keyCode, event)
    }

}
