package dev.renronex.redm.compats

/**
 * Only the text after the last dot counts, in any case; a name with no dot is tested whole, and
 * unknown extensions go to the general guess.
 */
object LegacyCompat {
    /** MIME type of a file name, archive and comic-book types included (never null). */
    @JvmStatic
    fun getMimeType(name: String): String = when (name.substringAfterLast('.').lowercase()) {
        "zip" -> "application/zip"
        "cbz" -> "application/vnd.comicbook+zip"
        "rar" -> "application/x-rar-compressed"
        "cbr" -> "application/vnd.comicbook-rar"
        "7z" -> "application/x-7z-compressed"
        "cb7" -> "application/x-cb7"
        "tar" -> "application/x-tar"
        "cbt" -> "application/x-cbt"
        else -> dev.renronex.redm.helpers.getMimeType(name)
    }
}
