/*
 * Resolves attributes of the Context's current theme into raw data, resource ids or pixel sizes,
 * and looks up resource ids by name in the app's own package. Each theme call fills a fresh
 * TypedValue with references followed, so an attribute that points at another resource yields that
 * resource's value.
 */
package app.bitmap;

import android.content.Context;
import android.util.TypedValue;

public class ThemeResources {
    public static int getThemeData(Context ctx, int id) {
        TypedValue data = new TypedValue();
        ctx.getTheme().resolveAttribute(id, data, true);
        return data.data;
    }

    public static int getThemeResourceId(Context ctx, int id) {
        TypedValue data = new TypedValue();
        ctx.getTheme().resolveAttribute(id, data, true);
        return data.resourceId;
    }

    /**
     * Returns -1 when the theme does not define the attribute; otherwise converts the complex
     * dimension to whole pixels using the display metrics.
     */
    public static int getThemeDimensionPixelSize(Context ctx, int id) {
        TypedValue data = new TypedValue();
        if (ctx.getTheme().resolveAttribute(id, data, true)) {
            return TypedValue.complexToDimensionPixelSize(data.data, ctx.getResources().getDisplayMetrics());
        } else {
            return -1;
        }
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists.
     */
    public static int getDrawableId(Context ctx, String id) {
        String pack = ctx.getPackageName();
        return ctx.getResources().getIdentifier(id, "drawable", pack);
    }

    public static int getStringId(Context ctx, String id) {
        String pack = ctx.getPackageName();
        return ctx.getResources().getIdentifier(id, "string", pack);
    }
}
