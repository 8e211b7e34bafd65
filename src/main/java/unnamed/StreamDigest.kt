package unnamed

import java.io.InputStream
import java.security.MessageDigest

object StreamDigest {
    /** The lowercase hex MD5 of all the stream's bytes. */
    fun digest(stream: InputStream): String =
        MessageDigest.getInstance("MD5").digest(stream.readBytes()).joinToString("") { "%02x".format(it) }
}
