/*
 * Reads zip, rar, 7z and tar archives through one entry walker. It is used to list entries, to
 * unpack page files into a chapter folder, and to extract only ComicInfo.xml. forEachEntry chooses
 * the reader from the MIME string and hands each non-directory entry's name to an action, together
 * with a function that opens the entry's data. Names from rar archives are normalised to '/' so
 * ArchiveContent's root check works on them.
 */
package dev.renronex.redm.manager.operations

import com.github.junrar.Archive
import dev.renronex.redm.compats.LegacyCompat
import dev.renronex.redm.manager.listeners.OperationResultListener
import org.apache.commons.compress.archivers.sevenz.SevenZFile
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer

/** Archive reading for chapter import: zip/cbz, rar/cbr, 7z/cb7, tar/cbt. */
object FilesOperations {
    private fun forEachEntry(stream: FileInputStream, mime: String, action: (String, () -> InputStream) -> Unit) {
        when {
            // rar entries are extracted fully into memory, but only when the action calls the
            // opener.
            mime.contains("rar") -> Archive(stream).use { archive ->
                for (header in archive.fileHeaders) if (!header.isDirectory) action(header.fileName.replace('\\', '/')) {
                    ByteArrayOutputStream().also { archive.extractFile(header, it) }.toByteArray().inputStream()
                }
            }
            // 7z is read through the file channel, which gives the random access SevenZFile needs.
            mime.contains("7z") || mime.endsWith("cb7") -> SevenZFile(stream.channel).use { archive ->
                generateSequence { archive.nextEntry }.forEach { if (!it.isDirectory) action(it.name) { archive.getInputStream(it) } }
            }
            // For tar and zip, the opener returns the archive stream itself, positioned on the
            // current entry. That data must therefore be read before the walk moves on. Any MIME
            // type not matched above, including zip and cbz, is read as zip with UTF-8 names.
            mime.contains("tar") || mime.endsWith("cbt") -> TarArchiveInputStream(stream).let { archive ->
                generateSequence { archive.nextEntry }.forEach { if (!it.isDirectory) action(it.name) { archive } }
            }
            else -> ZipArchiveInputStream(stream, "UTF-8", true, true).let { archive ->
                generateSequence { archive.nextEntry }.forEach { if (!it.isDirectory) action(it.name) { archive } }
            }
        }
    }

    /** Entries of an archive of the given MIME type. */
    @JvmStatic
    fun listFiles(stream: FileInputStream, mime: String): List<ArchiveOperations.ArchiveContent> {
        val files = ArrayList<ArchiveOperations.ArchiveContent>()
        // The opener is never called here, so no entry data is read.
        forEachEntry(stream, mime) { name, _ -> files.add(ArchiveOperations.ArchiveContent(name)) }
        return files
    }

    /** Unpacks the pages (images and texts in the root) of an archive, or copies a PDF, text or image file, into destFolder. */
    @JvmStatic
    fun decompress(stream: FileInputStream, destFolder: File, fileName: String, listener: OperationResultListener) {
        val mime = LegacyCompat.getMimeType(fileName)
        // A PDF, text or image file is copied whole under fileName. Any other type is treated as
        // an archive.
        if (mime.startsWith("application/pdf") || mime.startsWith("text/") || mime.startsWith("image/")) {
            File(destFolder, fileName).outputStream().use { stream.copyTo(it) }
        } else forEachEntry(stream, mime) { name, open ->
            val content = ArchiveOperations.ArchiveContent(name)
            // Only top-level image and text entries become pages, written under their entry names.
            if (content.isInRoot && (content.mimeType.startsWith("image/") || content.mimeType.startsWith("text/"))) {
                File(destFolder, name).outputStream().use { open().copyTo(it) }
            }
        }
        // An exception from reading or writing propagates to the caller before this point, so the
        // listener is called only on success.
        stream.close()
        listener.onSuccess()
    }

    /** Clears folder, then extracts only ComicInfo.xml of a comic-book archive into it. */
    @JvmStatic
    fun decompressSpecifiedFile(stream: FileInputStream, folder: File) {
        // The folder is emptied first, so a file left from an earlier extraction cannot remain.
        folder.listFiles()?.forEach { it.deleteRecursively() }
        val head = ByteArray(6)
        // The first six bytes are read through the channel, and the position is then set back to 0
        // so the archive reader starts at the beginning of the file.
        stream.channel.read(ByteBuffer.wrap(head))
        stream.channel.position(0)
        // A head starting with "PK" is read as zip, "Rar!" as rar and bytes 0x37 0x7A as 7z.
        // Anything else is treated as tar.
        val mime = when {
            head[0] == 'P'.code.toByte() && head[1] == 'K'.code.toByte() -> "application/zip"
            String(head, 0, 4, Charsets.ISO_8859_1) == "Rar!" -> "application/x-rar-compressed"
            head[0] == 0x37.toByte() && head[1] == 0x7A.toByte() -> "application/x-7z-compressed"
            else -> "application/x-tar"
        }
        // The name match ignores case and folders. If the archive holds several matches, each
        // overwrites the single ComicInfo.xml, so the last one is kept.
        forEachEntry(stream, mime) { name, open ->
            if (name.substringAfterLast('/').equals("ComicInfo.xml", true)) File(folder, "ComicInfo.xml").outputStream().use { open().copyTo(it) }
        }
    }
}
