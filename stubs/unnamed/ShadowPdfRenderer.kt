/*
 * Robolectric shadows of PdfRenderer and its pages, which read and draw PDFs with PDFBox.
 */
package unnamed

import android.graphics.*
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow

/** Test stand-in for Android's native PDF engine: PdfRenderer's shadow, handing on to PDFBox. */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject private lateinit var real: PdfRenderer
    private lateinit var input: ParcelFileDescriptor
    lateinit var document: PDDocument

    @Implementation fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        document = PDDocument.load(FileInputStream(input.fileDescriptor))
    }

    @Implementation fun getPageCount() = document.numberOfPages

    @Implementation fun openPage(index: Int): PdfRenderer.Page = PdfRenderer.Page::class.java
        .getDeclaredConstructor(PdfRenderer::class.java, Int::class.java).apply { isAccessible = true }.newInstance(real, index)

    @Implementation fun close() {
        document.close()
        input.close()
    }

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        private lateinit var document: PDDocument
        private var index = 0
        private val box get() = document.getPage(index).mediaBox

        @Implementation fun __constructor__(renderer: PdfRenderer, index: Int) {
            document = Shadow.extract<ShadowPdfRenderer>(renderer).document
            this.index = index
        }

        @Implementation fun getWidth() = box.width.toInt()

        @Implementation fun getHeight() = box.height.toInt()

        /** Draws the page, scaled, over what the bitmap holds. */
        @Implementation fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {
            // Clip, transform and mode are ignored here, unlike Android, which applies them.
            val (w, h) = bitmap.width to bitmap.height
            val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, w, h, pixels, 0, w) }
            val page = PDFRenderer(document).renderImage(index, w / box.width, ImageType.ARGB)
            image.createGraphics().run { drawImage(page, 0, 0, w, h, null); dispose() }
            bitmap.setPixels(image.getRGB(0, 0, w, h, pixels, 0, w), 0, w, 0, 0, w, h)
        }

        /**
         * This does nothing, whereas Android allows only one open page at a time and enforces
         * that.
         */
        @Implementation fun close() {}
    }
}
