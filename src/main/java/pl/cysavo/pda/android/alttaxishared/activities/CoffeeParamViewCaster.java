/*
 * Kotlin function object with a single argument that casts any View to CoffeeParameterView; a
 * single shared instance is used to map a view group's children to typed parameter views.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.view.View;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import pl.cysavo.pda.android.alttaxishared.views.CoffeeParameterView;

final class CoffeeParamViewCaster extends Lambda<CoffeeParameterView> implements Function1<View, CoffeeParameterView> {

    @NonNull
    public static final CoffeeParamViewCaster instance = new CoffeeParamViewCaster();

    CoffeeParamViewCaster() {
        // Arity 1 matches the one View parameter of invoke.
        super(1);
    }

    @NonNull
    @Override
    public final CoffeeParameterView invoke(@NonNull final View view) {
        // Throws ClassCastException if the view is not a CoffeeParameterView.
        return (CoffeeParameterView) view;
    }
}
