/*
 * Static image helpers: decode bytes, files or Base64 text into Bitmaps, cap their height,
 * compress to JPEG, encode as Base64, and launch the system camera with an output file.
 * scaleAndEncode chains decodeBitmapOrNull, compressBitmap (which calls scaleBitmapToHeight) and
 * encodeBase64 at the shared static jpegQuality. dispatchTakePicture takes its target path from
 * createImageFile and returns it, so the caller can read the photo after the camera activity
 * returns. Failures on the camera path are logged and shown in a dialog.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import dialogs.DialogHelper;
import app.res.StringIds;

public class CameraHelper {
    /**
     * Shared JPEG quality in Bitmap.compress's 0 to 100 range; it is static and mutable, so a
     * change applies to every later encode in the process.
     */
    public static int jpegQuality = 30;

    /**
     * A missing file and an empty file both give false, because File.length returns 0 for either.
     */
    public static boolean fileExists(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        return file.length() > 0;
    }

    /**
     * Null, empty or undecodable bytes give null; otherwise the image is capped at 1080 px high,
     * JPEG-compressed at jpegQuality and returned as single-line Base64 (NO_WRAP).
     */
    public static String scaleAndEncode(byte[] bytes) {
        Bitmap bitmap = decodeBitmapOrNull(bytes);
        if (bitmap == null) {
            // nie udalo sie zdecodowac bitmapy
            return null;
        }
        byte[] compressedJpeg = compressBitmap(bitmap, jpegQuality, 1080);
        // zakodowac jako Base64 i zwrocic
        return encodeBase64(compressedJpeg);
    }

    /**
     * Same null rules as scaleAndEncode, but the image is JPEG-encoded twice at jpegQuality, so
     * the losses add up.
     */
    public static String scaleAndEncodeBase64(byte[] bytes) {
        Bitmap bitmap = decodeBitmapOrNull(bytes);
        if (bitmap == null) {
            // nie udalo sie zdecodowac bitmapy
            return null;
        }
        byte[] compressedJpeg = compressBitmap(bitmap, jpegQuality, 1080);
        // the compressed JPEG is decoded, scaled and compressed once more before Base64 encoding
        return scaleAndEncode(compressedJpeg);
    }

    public static Bitmap decodeBase64ToBitmap(String base64Image) {
        Bitmap bitmap = null;
        if (base64Image != null && !base64Image.isEmpty()) {
            // NO_WRAP matches encodeBase64's output; malformed Base64 makes Base64.decode throw
            // IllegalArgumentException, while valid Base64 that is not an image gives a null
            // bitmap.
            byte[] decodedString = Base64.decode(base64Image, Base64.NO_WRAP);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        return bitmap;
    }

    public static Bitmap decodeFile(String filePath) {
        Bitmap bitmap = null;
        if (filePath != null) {
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; an unreadable or
            // non-image file gives null.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bmOptions.inDither = true;

            bitmap = BitmapFactory.decodeFile(filePath, bmOptions);
        }
        return bitmap;
    }

    public static Bitmap decodeBitmapOrNull(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        else {
            return decodeBitmap(bytes);
        }
    }

    /**
     * No guard here: null bytes throw NullPointerException at bytes.length, so callers without
     * their own check should use decodeBitmapOrNull.
     */
    public static Bitmap decodeBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap scaleBitmapToHeight(Bitmap bitmap, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        // Shorter images and caps of 0 or less pass through unchanged; a height equal to the cap
        // is still rescaled to the same size.
        if (maxHeight <= 0 || bitmap.getHeight() < maxHeight) {
            return bitmap;
        }
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        int newHeight = maxHeight;
        // Multiplying before dividing keeps the aspect ratio with a single truncation: 4000x3000
        // capped at 1080 becomes 4000*1080/3000 = 1440 wide.
        int newWidth = oldWidth * maxHeight / oldHeight;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        return scaledBitmap;
    }

    public static byte[] compressBitmap(Bitmap bitmap, int quality, int scaledHeight) {
        if (bitmap == null) {
            return null;
        }
        Bitmap scaledBitmap = (scaledHeight > 0) ? scaleBitmapToHeight(bitmap, scaledHeight) : bitmap;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    public static String encodeBase64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Returns the absolute path the camera app will write to, or null when there is no camera app,
     * storage is unmounted or no path was built; the file holds the photo only after the result
     * for requestCode arrives.
     */
    public static String dispatchTakePicture(Activity activity, int requestCode, String fileProviderAuthority, String namePrefix) {
        String imagePathPhoto = null;
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity
        if (photoIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File for where the photo should go
            if (isExternalStorageMounted()) {
                String photoPath = createImageFile(activity, namePrefix, true);
                // Continue only if the File was successfully created
                if (photoPath != null) {
                    File photoFile = new File(photoPath);
                    // The camera gets a FileProvider content URI, so the authority must be
                    // declared with a path covering the directory, or getUriForFile throws
                    // IllegalArgumentException.
                    photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, fileProviderAuthority, photoFile));
                    imagePathPhoto = photoFile.getAbsolutePath();
                    activity.startActivityForResult(photoIntent, requestCode);
                }
            }
            else {
                showCameraError(activity, CameraError.ExternalStorageNotWritable);
                return null;
            }
        }
        else {

            showCameraError(activity, CameraError.NoCameraApp);
        }
        return imagePathPhoto;
    }

    /**
     * Builds a path and its directory but not the file; the name is used as given, with no
     * extension. A null name becomes JPEG_, a yyyyMMdd_HHmmss stamp and _, so calls made in the
     * same second share one path.
     */
    public static String createImageFile(Context context, String imageFileName, boolean showErrors) {
        if (!isExternalStorageMounted()) {
            if (showErrors) {
                showCameraError(context, CameraError.ExternalStorageNotWritable);
            }
            return null;
        }

        if (imageFileName == null) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            imageFileName = "JPEG_" + timeStamp + "_";
        }

        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        // This dialog appears even when showErrors is false.
        if (storageDir == null) {
            showCameraError(context, CameraError.NoExternalFilesDir);
            return null;
        }
        storageDir.mkdirs();
        File imageFile = new File(storageDir, imageFileName);
        return imageFile.getPath();
    }

    private static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        if (state != null && Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        else {
            return false;
        }
    }

    private static void showCameraError(Context context, CameraError cameraError) {
        int errorMessage = 0;
        switch (cameraError) {
            case NoCameraApp:
                errorMessage = StringIds.noCameraApp;
                break;
            case ExternalStorageNotWritable:
                errorMessage = StringIds.externalStorageNotWritable;
                break;
            case NoExternalFilesDir:
                errorMessage = StringIds.noExternalFilesDir;
                break;
            case FileNotWritable:
                errorMessage = StringIds.fileNotWritable;
                break;
            case NotEnoughSpace:
                errorMessage = StringIds.notEnoughSpace;
                break;
        }
        Log.e("CameraHelper", "Camera helper error: " + context.getString(errorMessage));
        DialogHelper.showMessageDialog(context, errorMessage, StringIds.dialogTitle, StringIds.dialogButton, null);
    }

    private enum CameraError {
        NoCameraApp,
        ExternalStorageNotWritable,
        NotEnoughSpace,
        NoExternalFilesDir,
        FileNotWritable
    }

}
