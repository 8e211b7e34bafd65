package unnamed

import kotlinx.coroutines.CoroutineScope

/** Once the dialog is up: loads and plays its animation, then marks it shown. */
class ShowAnimationJob(private val dialog: LoadingDialog) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        dialog.animationView.setAnimation(dialog.animationPath)
        dialog.animationView.playAnimation()
        dialog.shown = true
    }
}
