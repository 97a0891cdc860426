package display;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;

/**
 * Conversions between dp and pixels and facts about the screen, from the display metrics of the
 * given context.
 */
public final class DensityUtils {

    private static DisplayMetrics metrics;

    private DensityUtils() {
    }

    /**
     * Keeps the display metrics of the application for later calls.
     */
    public static void init(Context context) {
        metrics = context.getApplicationContext().getResources().getDisplayMetrics();
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : metrics;
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    public static float dpToPixels(float dp, Context context) {
        return dpToPx(dp, context);
    }

    /**
     * The size of a dimension resource in pixels.
     */
    public static float dimenToPx(int dimenId, Context context) {
        return context.getResources().getDimension(dimenId);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Width and height in pixels.
     */
    public static Pair<Integer, Integer> getPixelSize(Context context) {
        DisplayMetrics dm = metrics(context);
        return new Pair<>(dm.widthPixels, dm.heightPixels);
    }

    public static Pair<Integer, Integer> getScreenSize(Context context) {
        return getPixelSize(context);
    }

    /**
     * Width and height in dp.
     */
    public static Pair<Integer, Integer> getDpSize(Context context) {
        DisplayMetrics dm = metrics(context);
        return new Pair<>(Math.round(dm.widthPixels / dm.density), Math.round(dm.heightPixels / dm.density));
    }

    public static int getDpi(Context context) {
        return metrics(context).densityDpi;
    }

    public static double getDiagonalInches(Context context) {
        DisplayMetrics dm = metrics(context);
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static double getScreenInches(Context context) {
        return getDiagonalInches(context);
    }

    /**
     * A smallest width of 600 dp or more.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isHighDensity(Context context) {
        return metrics(context).densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    /**
     * Phones show overlays at the bottom of the screen, tablets at the top.
     */
    public static boolean prefersBottomGravity(Context context) {
        return !isTablet(context);
    }
}
