/*
 * Singleton Kotlin one-argument function that returns its String argument unchanged as a
 * CharSequence; TraceFilterDialog uses it as the element transform for joinToString.
 */
package app.carcontrol.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class StringIdentityMapper extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    public static final StringIdentityMapper INSTANCE = new StringIdentityMapper();

    StringIdentityMapper() {
        super(1);
    }

    @Override
    public final CharSequence invoke(String it) {
        return it;
    }
}
