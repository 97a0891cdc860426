package app.res;

/**
 * Compile-time constant; callers inline this value, so changing it needs callers recompiled.
 */
public final class DimenIds {
    public static final int dimenValue = 2131165287;
}
