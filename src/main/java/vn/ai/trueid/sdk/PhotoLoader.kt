/*
 * Turns saved photo paths into results holding a timestamp taken from the name, the Base64 file
 * contents and a decoded bitmap.
 */
package vn.ai.trueid.sdk

import android.graphics.BitmapFactory
import java.io.File

object PhotoLoader {
    fun loadPhotos(photos: List<String>): List<PhotoResultDomain> {
        return photos.map { item ->
            val paths = item.split("/", ".")
            // The second-to-last segment after splitting on slashes and dots, so dir/photo.jpg
            // gives photo.
            val createdAt = paths[paths.size - 2]
            PhotoResultDomain(
                createdAt,
                SdkUtils.encodeFileBase64(item),
                if (!File(item).exists()) null else BitmapFactory.decodeFile(item)
            )
        }
    }
}
