/*
 * Holds one shared callback that does nothing.
 */
package unnamed

object LoadingCallbacks {
    val noOp: () -> Unit = {}
}
