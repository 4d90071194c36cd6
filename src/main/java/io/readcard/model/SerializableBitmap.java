/*
 * Lets an Android Bitmap pass through Java serialization. Because the bitmap field is transient,
 * writeObject stores it after the default fields as PNG bytes inside a BitmapDataObject, and
 * readObject decodes those bytes back into a Bitmap. A null bitmap is written as a null object, so
 * each stream carries exactly one object after the default fields.
 */
package io.readcard.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableBitmap implements Serializable {

    private static final long serialVersionUID = 1L;
    public transient Bitmap bitmap;

    public SerializableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        BitmapDataObject bitmapDataObject = (BitmapDataObject) in.readObject();
        if (bitmapDataObject != null) {
            byte[] imageByteArray = bitmapDataObject.imageByteArray;
            // decodeByteArray yields null for bytes it cannot decode, which leaves bitmap null.
            this.bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
        }
    }

    //custom serialization needed for Bitmap
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (bitmap != null) {
            //write Bitmap as a byte array
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality value, so the bytes carry the same pixels
            // back.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            BitmapDataObject bitmapDataObject = new BitmapDataObject();
            bitmapDataObject.imageByteArray = stream.toByteArray();
            out.writeObject(bitmapDataObject);
        } else {
            // readObject always reads one object after the default fields.
            out.writeObject(null);
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public class BitmapDataObject implements Serializable {
        private static final long serialVersionUID = 111696345129311948L;
        public byte[] imageByteArray;
    }
}
