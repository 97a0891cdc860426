package pl.cysavo.pda.android.alttaxishared.data;

import android.graphics.Bitmap;

import app.camera.CameraHelper;

public class PhotoData {
    public String photoPath;
    public String photoBase64;
    public Bitmap previewBitmap;

    /**
     * This returns null when the file cannot be decoded. The preview is 200 px high, and the
     * Base64 copy is JPEG-compressed with a 1080 limit. Recycling comes last because both copies
     * are made from the decoded bitmap, and is skipped when a photo at most 200 px high is its own preview.
     */
    public static PhotoData getPhotoData(String photoPath) {
        PhotoData result = new PhotoData();
        result.photoPath = photoPath;

        Bitmap bitmap = CameraHelper.decodeFile(photoPath);
        if (bitmap != null) {
            result.previewBitmap = CameraHelper.scaleBitmapToHeight(bitmap, 200);
            result.photoBase64 = CameraHelper.scaleAndEncodeBase64(CameraHelper.compressBitmap(bitmap, CameraHelper.jpegQuality, 1080));
            if (result.previewBitmap != bitmap) bitmap.recycle();
            return result;
        }
        return null;
    }

    public boolean isValid() {
        return
                photoPath !=null && !photoPath.isEmpty() && CameraHelper.fileExists(photoPath)
                && photoBase64 !=null && !photoBase64.isEmpty()
                && previewBitmap != null
                ;
    }
}
