/*
 * Names, lists and deletes captured photos in one of two private app directories, chosen by
 * storage type. Both directories are emptied when an instance is created, new files get
 * millisecond timestamp names, and getPaths returns only the files under the directory for this
 * instance's type.
 */
package vn.ai.trueid.sdk

import android.content.Context
import org.apache.commons.io.FileUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class PhotoStorage constructor(
    private val storageType: StorageType,
    private val context: Context
) : ImageCaptureData {

    init {
        // clears photos left in both storage directories
        clearPhotos()
    }


    override fun getFile(): File {
        val outputDir = this.storageDir
        // The pattern contains no dots, so PhotoLoader's second-to-last segment is exactly this
        // timestamp.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
        return File(
            outputDir,
            simpleDateFormat.format(System.currentTimeMillis()).toString() + ".jpg"
        )
    }
    override fun getPaths(): List<String> {
        return File(storageDir.path).walkTopDown()
            .asSequence()
            .filter { !it.isDirectory }
            .map { it.path }
            .toList()
    }

    // Deletes both photo directories; the result tells whether the first deletion pass succeeded
    override fun clearPhotos(): Boolean {
            val success = runCatching {
                FileUtils.deleteDirectory(faceDetectDir)
                FileUtils.deleteDirectory(livenessDir)
            }.isSuccess
            // This manual pass runs whether or not the first pass threw, but it does not change
            // the returned flag.
            deleteRecursively(livenessDir)
            deleteRecursively(faceDetectDir)
            return success
    }
    fun deleteRecursively(fileToDelete: File) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (fileToDelete.isDirectory) {
            for (child in fileToDelete.listFiles()!!) {
                deleteRecursively(child)
            }
        }
        fileToDelete.delete()
    }

    private val faceDetectDir: File
        get() {
            val filesDir: File = context.filesDir
            val dir = File(filesDir, "TrueIDFaceDetect")
            dir.mkdirs()
            // If the folder cannot be created, the files directory itself is used instead.
            return if (!dir.exists()) {
                context.filesDir
            } else dir
        }

    private val livenessDir: File
        get() = context.getDir("photos_liveness", Context.MODE_PRIVATE)

    private val storageDir: File
        get() {
            // INTERNAL selects the liveness folder; every other type selects the face-detect
            // folder.
            return when (storageType) {
                StorageType.INTERNAL -> livenessDir
                else -> faceDetectDir
            }
        }
}
