/*
 * Robolectric test that shows a LoadingDialog and checks that its animation loads and plays once
 * the main looper runs. It then presses Back and checks for exactly one cancel and a hidden,
 * stopped animation.
 */
package unnamed

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.airbnb.lottie.LottieTask
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoadingDialogTest {

    @Test
    fun showPlaysTheAnimationAndBackCancelsAndHidesIt() {
        // With a direct executor, the composition is parsed by the time the main looper has been
        // idled.
        LottieTask.EXECUTOR = java.util.concurrent.Executor { it.run() } // parse in place
        val dialog = LoadingDialog(RuntimeEnvironment.getApplication())
        var cancels = 0
        dialog.onCancelListener = { cancels++ }
        dialog.show()
        // isShown only turns true after queued main-looper work runs, and the idle call below runs
        // it.
        assertFalse(dialog.isShown())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShown() && dialog.isShowing)
        val view = dialog.animationView
        assertEquals(View.VISIBLE, view.visibility)
        // A non-null composition with these bounds shows that the animation file was actually
        // parsed, not just assigned.
        assertEquals(64, view.composition!!.bounds.width())
        view.onVisibilityAggregated(true) // a device's window turns visible, Robolectric's doesn't
        assertTrue(view.isAnimating)

        // A Back press is a down event followed by an up event, and the listener must count only
        // one cancel for the pair.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, cancels)
        assertFalse(dialog.isShown() || dialog.isShowing || view.isAnimating)
        assertEquals(View.GONE, view.visibility)
    }
}
