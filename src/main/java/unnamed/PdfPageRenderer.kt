/*
 * Renders every page of a PDF to a JPEG file and returns the paths of the images that were written
 * or already there. The output folder is built from the file's base name and a digest of its
 * bytes, so a page image made by an earlier run is reused and not rendered again. Progress is
 * posted to the main thread before each page, and once more with the list of paths at the end. The
 * renderer is closed in the finally block on every path through the code.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object PdfPageRenderer {
    /**
     * Scales by 1.5 using integer division, so a page 595 points wide becomes 892 pixels.
     */
    fun scaleDimension(size: Int): Int = size * 3 / 2

    fun convertPdfToImages(
        pdfUriOrPath: String,
        outputDir: String = AppHelper.getAppContext().externalCacheDir!!.absolutePath,
        onProgress: ((currentPage: Int, totalPages: Int, imagePaths: List<String>?) -> Unit)? = null
    ): List<String> {
        val outputFiles = mutableListOf<String>()
        val name = CompatFile.getFileName(pdfUriOrPath)?.substringBeforeLast(".")
        var count = -1
        var renderer: PdfRenderer? = null
        try {
            val pdfUri = CompatFile.of(pdfUriOrPath)?.uri!!
            val inputStream = AppHelper.getAppContext().contentResolver.openInputStream(pdfUri)
            // The digest covers the whole stream, and use closes it, so the same PDF content
            // always maps to the same folder.
            val hash = inputStream.use { StreamDigest.digest(it) }
            val outputFolderPath = "$outputDir/$name/$hash"
            val outputFolder = File(outputFolderPath).apply { mkdirs() }

            val pfd = AppHelper.getAppContext().contentResolver.openFileDescriptor(pdfUri, "r")
                ?: return outputFiles
            renderer = PdfRenderer(pfd)
            count = renderer.pageCount
            for (pageIndex in 0 until count) {
                val outputFile = File(outputFolder, "$pageIndex.jpg")
                // Posted before every page, cached or not, with a zero-based index and null paths.
                onProgress?.let { callback ->
                    HandlerUtils.postToMain {
                        callback(pageIndex, count, null)
                    }
                }
                if (outputFile.exists()) {
                    outputFiles.add(outputFile.absolutePath)
                    continue
                }
                val page = renderer.openPage(pageIndex)
                try {
                    // create bitmap
                    val bitmap = Bitmap.createBitmap(
                        scaleDimension(page.width),
                        scaleDimension(page.height),
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap)

                    // draw white background
                    canvas.drawColor(Color.WHITE)
                    // The page is drawn over the white fill, because JPEG has no alpha channel.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    // write
                    try {
                        val out = FileOutputStream(outputFile)
                        val format = Bitmap.CompressFormat.JPEG
                        out.use {
                            // A failed compress becomes an IOException, so the partial file is
                            // deleted and the page is left out of the results.
                            if (!bitmap.compress(format, 100, out)) throw IOException()
                            out.flush()
                        }
                        outputFiles.add(outputFile.absolutePath)
                    } catch (e: IOException) {
                        outputFile.delete()
                        e.printStackTrace()
                    }
                    bitmap.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                page.close()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            if (renderer != null) {
                CompatFile.closeRenderer(renderer)
            }
        }

        // count is still -1 if the renderer never opened, so in that case the caller gets (-1, -1,
        // paths).
        onProgress?.let { callback ->
            HandlerUtils.postToMain {
                callback(count, count, outputFiles)
            }
        }

        return outputFiles
    }
}
