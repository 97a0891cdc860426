/*
 * Static bitmap helpers that load images from assets, resources, bytes or Base64, capture views as
 * bitmaps, and join or scale bitmaps. Output goes to PNG bytes, Base64 text, a file or the
 * device's MediaStore image collection. toPngStream and saveToFile read the shared static quality
 * field, while toBase64Png always passes 100. The gallery path builds the MediaStore values,
 * inserts a row, writes JPEG data into it and then hands the resulting Uri, or null, to the
 * callback.
 */
package app.bitmap2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import display.DensityUtils;

import callbacks.ResultCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

  /**
   * compression quality, 0-100, 100 will maximize file size, 0 will minimize.
   */
  public static int quality;


  /**
   * load bitmap from assets directory.
   *
   * @param context  Context
   * @return maybe null.
   */
  public static Drawable loadAssetDrawable(Context context, String fileName) {
    // A failure to open the asset returns null. A file that cannot be decoded still yields a
    // drawable, wrapping a null bitmap.
    AssetManager assManager = context.getResources().getAssets();
    BufferedInputStream buf = null;
    try {
      buf = new BufferedInputStream(assManager.open(fileName));
    } catch (IOException e) {
      return null;
    }
    Bitmap bitmap = BitmapFactory.decodeStream(buf);
    try {
      buf.close();
    } catch (IOException ignored) {
    }
    return new BitmapDrawable(context.getResources(), bitmap);
  }

  /**
   * 從 byte Array中建立影像
   */
  public static Bitmap decodeBytes(byte[] data) {
    // BitmapFactory returns null when the bytes are not a decodable image.
    InputStream input = new ByteArrayInputStream(data);
    Bitmap bitmap = BitmapFactory.decodeStream(input);
    return bitmap;
  }

  /**
   * 取得view目前繪圖內容影像
   */
  public static Bitmap captureDrawingCache(View v) {
    // A copy is taken before caching is disabled, because disabling it discards the cached bitmap.
    v.setDrawingCacheEnabled(true);
    v.buildDrawingCache();
    Bitmap cache = v.getDrawingCache();
    if (cache == null) {
      return null;
    }
    Bitmap bitmap = Bitmap.createBitmap(cache);
    v.setDrawingCacheEnabled(false);
    return bitmap;
  }

  /**
   * 將 view 繪製成 Bitmap
   */
  public static Bitmap viewToBitmap(View view) {
    // The view needs a non-zero laid-out size, because createBitmap throws for a width or height
    // of 0. Without a background the canvas is filled white, so transparent areas come out white.
    int width = view.getWidth();
    int height = view.getHeight();
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Drawable bgDrawable = view.getBackground();
    if (bgDrawable != null) {
      bgDrawable.draw(canvas);
    } else {
      canvas.drawColor(Color.WHITE);
    }
    view.draw(canvas);
    return bitmap;
  }

  public static ByteArrayOutputStream toPngStream(Bitmap bm) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // PNG is lossless, and Android ignores the quality value for that format.
    bm.compress(Bitmap.CompressFormat.PNG, quality, bos);
    return bos;
  }

  /**
   * 儲存到相簿中
   */
  public static void saveToGallery(Activity activity, Bitmap bitmap, ResultCallback<Uri> callback) {
    // The display name is made unique per millisecond from the current time.
    final String fileName = "image_" + System.currentTimeMillis();
    saveImageToMediaStore(activity, bitmap, fileName, callback);
  }

  /**
   * to bitmap to base64 png string.
   */
  public static String toBase64Png(Bitmap b) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    b.compress(Bitmap.CompressFormat.PNG, 100, bos);
    String base64 = encodeBase64(bos);
    return base64;
  }


  public static String encodeBase64(ByteArrayOutputStream bos) {
    // Base64.DEFAULT breaks the output into lines; decodeBase64 uses the same flag and accepts it.
    return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
  }

  /**
   * 拼圖
   *
   * @param up   上方的圖
   * @param down 下方的圖
   */
  public static Bitmap joinVertical(Bitmap up, Bitmap down) {
    // The result takes its width from the top image only. Example: 100x50 on top and 80x30 below
    // gives 100x80, with the lower image drawn at y=50.
    int w1 = up.getWidth();
    int h1 = up.getHeight();

    int h2 = down.getHeight();

    int h3 = h1 + h2;
    Bitmap mixedBitmap = Bitmap.createBitmap(w1, h3, Bitmap.Config.ARGB_8888);

    Canvas paint = new Canvas(mixedBitmap);
    paint.drawBitmap(up, new Matrix(), null);
    paint.drawBitmap(down, 0, h1, null);

    return mixedBitmap;
  }

  /**
   * 拼圖（水平排列）
   *
   * @param left  左方的圖
   * @param right 右方的圖
   */
  public static Bitmap joinHorizontal(Bitmap left, Bitmap right) {
    // The height comes from the left image only. Example: 60x40 and 30x40 gives 90x40, with the
    // right image drawn at x=60.
    int w1 = left.getWidth();
    int h1 = left.getHeight();

    int w2 = right.getWidth();

    int w3 = w1 + w2;
    Bitmap mixedBitmap = Bitmap.createBitmap(w3, h1, Bitmap.Config.ARGB_8888);

    Canvas paint = new Canvas(mixedBitmap);
    paint.drawBitmap(left, new Matrix(), null);
    paint.drawBitmap(right, w1, 0, null);

    return mixedBitmap;
  }

  /**
   * 插入影像到相簿
   */
  private static Uri insertImage(ContentResolver cr, ContentValues values, Bitmap source) {
    // If insert returns null, openOutputStream fails, and the catch logs the error and returns
    // null. The image is written as JPEG at quality 95.
    try {
      Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      try (OutputStream imageOut = cr.openOutputStream(url)) {
        source.compress(Bitmap.CompressFormat.JPEG, 95, imageOut);
      }
      return url;
    } catch (Exception e) {
      Log.e("BitmapHelper", e.toString());
      return null;
    }
  }

  /**
   * 儲存圖片到系統相簿
   *
   * @param activity    Activity
   * @param bitmap      bitmap object.
   * @param displayName 顯示名稱
   */
  private static void saveImageToMediaStore(final Activity activity, final Bitmap bitmap, final String displayName, final ResultCallback<Uri> callback) {
    // The callback runs synchronously and gets onSuccess even when the insert failed and the Uri
    // is null.
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);     //設定檔名
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");   //設定檔案格式
    // RELATIVE_PATH is only set on Android 10 and later, placing the image under Pictures.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {    // 如果版本大於等於 Android 10
      values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
    }
    Uri uri = insertImage(activity.getContentResolver(), values, bitmap);
    callback.onSuccess(uri);
  }

  /**
   * The PNG bytes are built in memory first and then written to the file. I/O errors return false.
   */
  public static boolean saveToFile(Bitmap bitmap, String file) {
    Bitmap result = bitmap;

    try (OutputStream output = new FileOutputStream(file)) {
      ByteArrayOutputStream out = toPngStream(result);
      out.writeTo(output);
      return true;
    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    } catch (IOException e2) {
      e2.printStackTrace();
    }
    return false;
  }

  /**
   * 將較長的一邊縮放到 maxValue，保持長寬比
   */
  public static Bitmap scaleBitmap(Bitmap source, float maxValue) {
    // The longer side becomes maxValue and the other side keeps the ratio, truncated to an int.
    // Example: 400x200 with maxValue 100 gives 100x50. A larger maxValue scales up.
    int max = Math.max(source.getWidth(), source.getHeight());
    float scale = source.getWidth() / (float) max;
    int width = (int) (scale * maxValue);
    scale = source.getHeight() / (float) max;
    int height = (int) (scale * maxValue);

    return Bitmap.createScaledBitmap(source, width, height, false);
  }

  /**
   * Base64 轉回 bitmap
   */
  public static Bitmap decodeBase64(String raw) {
    byte[] tmp = Base64.decode(raw.getBytes(), Base64.DEFAULT);
    Bitmap bitmap = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
    return bitmap;
  }

  /**
   * 依照maxDimen重新縮放bitmap
   */
  public static Bitmap scaleToDimen(Context context, Bitmap source, int maxDimen) {
    // The maxDimen value goes through DensityUtils.dpToPx before it becomes the longer-side
    // target.
    return scaleBitmap(source, DensityUtils.dpToPx(maxDimen, context));
  }

  /**
   * load bitmap from resources.
   */
  public static Bitmap loadResourceBitmap(final Context context, int resId) {
    // decodeResource returns null when the resource cannot be decoded as a bitmap.
    return BitmapFactory.decodeResource(context.getResources(), resId);
  }

}
