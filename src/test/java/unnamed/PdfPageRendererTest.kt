/*
 * Robolectric tests with native graphics that build PDFs with PDFBox, pass them to
 * PdfPageRenderer.convertPdfToImages, and check the returned paths, progress reports, image size
 * and pixels, reuse of pages already written, and failure results. Progress is recorded as
 * "page/total/paths" strings and reaches the list only after the main looper is idled. The last
 * test checks that HandlerUtils hands back one shared handler running on a thread other than the
 * test's.
 */
package unnamed

import android.graphics.*
import android.os.Looper
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import org.apache.pdfbox.pdmodel.*
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfPageRendererTest {
    /**
     * AppHelper receives the application as each test instance is built, before any conversion
     * runs.
     */
    private val app = RuntimeEnvironment.getApplication().also { AppHelper.setAppContext(it) }
    private val progress = mutableListOf<String>()
    private val main = shadowOf(Looper.getMainLooper())

    /**
     * Writes one A4-sized page per count, each with a filled 200-point square at the bottom-left.
     * Every call writes the same cache file, so a later call replaces the earlier document.
     */
    private fun pdf(pages: Int) = File(app.cacheDir, "doc.pdf").also { file ->
        PDDocument().use { doc ->
            repeat(pages) {
                val page = PDPage(PDRectangle(595f, 842f)).also(doc::addPage)
                PDPageContentStream(doc, page).use { it.addRect(0f, 0f, 200f, 200f); it.fill() }
            }
            doc.save(file)
        }
    }

    private fun convert(path: String) =
        PdfPageRenderer.convertPdfToImages(path) { page, total, paths -> progress.add("$page/$total/$paths") }

    @Test
    fun pagesBecomeScaledJpegsUnderNameAndDigest() {
        val file = pdf(2)
        // The expected folder name is the file's MD5 as 32 zero-padded lowercase hex digits.
        val md5 = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(file.readBytes())))
        val paths = convert(file.path)
        val folder = "${app.externalCacheDir!!.path}/doc/$md5"
        assertEquals(listOf("$folder/0.jpg", "$folder/1.jpg"), paths)
        assertEquals(0, progress.size)
        main.idle()
        assertEquals(listOf("0/2/null", "1/2/null", "2/2/$paths"), progress)
        val image = BitmapFactory.decodeFile(paths[1])
        // 595 × 1.5 ≈ 892 and 842 × 1.5 = 1263, so each page comes out at about 1.5 times its size
        // in points.
        assertEquals(892 to 1263, image.width to image.height)
        // the page's black square; white, not transparent black, elsewhere
        assertTrue(Color.red(image.getPixel(100, 1200)) < 9 && Color.red(image.getPixel(800, 100)) > 246)
    }

    @Test
    fun writtenPagesAreReusedAndChangedContentGetsANewFolder() {
        val file = pdf(2)
        val first = convert("file://" + file.path)
        first.forEach { File(it).setLastModified(1000) }
        assertEquals(first, convert(file.path))
        first.forEach { assertEquals(1000, File(it).lastModified()) }
        // A one-page document written to doc.pdf has a different digest, so its page goes to a
        // different folder.
        assertNotEquals(File(first[0]).parent, File(convert(pdf(1).path).single()).parent)
    }

    @Test
    fun badInputGivesWhatWasGatheredAndMinusOne() {
        assertEquals(emptyList<String>(), convert(""))
        // a file blocks the folder
        assertEquals(emptyList<String>(), pdf(1).let { PdfPageRenderer.convertPdfToImages(it.path, it.path) })
        main.idle()
        // Between them, the two failed calls leave just one -1/-1/[] report.
        assertEquals(listOf("-1/-1/[]"), progress)
    }

    @Test
    fun daemonHandlerIsOneHandlerOnItsOwnThread() {
        val daemon = HandlerUtils.getDaemonHandler()
        assertSame(daemon, HandlerUtils.getDaemonHandler())
        var onDaemon = false
        // runWithScissors blocks the test thread until the lambda has run on the daemon looper,
        // waiting at most 5 seconds.
        daemon.runWithScissors({ onDaemon = daemon.looper.isCurrentThread }, 5000)
        assertTrue(onDaemon && !daemon.looper.isCurrentThread)
    }
}
