package app.res;

/**
 * Compile-time constants; callers inline these values, so changing one needs callers recompiled.
 */
public final class LayoutIds {
    public static final int layoutFirst = 2130968581;
    public static final int layoutSecond = 2130968805;
    public static final int layoutThird = 2130968818;
    public static final int layoutFourth = 2130969513;
}
