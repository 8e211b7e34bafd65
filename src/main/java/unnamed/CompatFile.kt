/*
 * Wraps a URI built from a path or URI string, with helpers that take a name from such a string
 * and close a PdfRenderer without letting errors escape.
 */
package unnamed

import android.graphics.pdf.PdfRenderer
import android.net.Uri
import java.io.File

class CompatFile(val uri: Uri) {
    companion object {
        /** A plain path becomes a file URI; "" gives null. */
        fun of(pathOrUri: String): CompatFile? = if (pathOrUri.isEmpty()) null else
            CompatFile(Uri.parse(pathOrUri).takeIf { it.scheme != null } ?: Uri.fromFile(File(pathOrUri)))

        /**
         * For "/a/b.pdf" this gives "b.pdf", and for "" it gives null.
         */
        fun getFileName(pathOrUri: String): String? = of(pathOrUri)?.uri?.lastPathSegment

        fun closeRenderer(renderer: PdfRenderer) {
            try {
                renderer.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
