/*
 * Lets a screen receive a coffee type and object id through its launch intent. setupContent reads
 * the type under COFFEE_TYPE_KEY and stores it, so getCoffeeType works only after setupContent has
 * run. Launcher.start builds that intent, but for CoffeeGenerationActivity it throws instead of
 * starting anything.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.rental.ui.ObjectActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeType;

public abstract class CoffeeActivity extends ObjectActivity {
    public static final Launcher Companion = new Launcher(null);
    private CoffeeType coffeeType;

    @Override // app.rental.ui.ObjectActivity
    protected void setupContent(Bundle bundle) {
        super.setupContent(bundle);
        // A missing extra falls back to Espresso's value, so a plain intent still yields a type.
        CoffeeType fromValue = CoffeeType.fromValue(getIntent().getIntExtra("COFFEE_TYPE_KEY", CoffeeType.Espresso.getValue()));
        Intrinsics.checkNotNullExpressionValue(fromValue, "fromValue(intent.getIntE…ffeeType.Espresso.value))");
        this.coffeeType = fromValue;
    }

    protected final CoffeeType getCoffeeType() {
        CoffeeType coffeeType = this.coffeeType;
        if (coffeeType != null) {
            return coffeeType;
        }
        // Reading the type before setupContent throws here, so the return below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("coffeeType");
        return null;
    }

    public static final class Launcher {
        private Launcher() {
        }

        public /* synthetic */ Launcher(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final void start(Activity fromActivity, Class<? extends CoffeeActivity> cls, int objId, int coffeeTypeValue) {
            Intrinsics.checkNotNullParameter(fromActivity, "fromActivity");
            Intrinsics.checkNotNullParameter(cls, "cls");
            // Classes are compared by name, so only CoffeeGenerationActivity itself is rejected
            // and a subclass of it is not.
            if (!Intrinsics.areEqual(cls.getName(), CoffeeGenerationActivity.class.getName())) {
                Intent intent = new Intent(fromActivity, cls);
                intent.putExtra("COFFEE_TYPE_KEY", coffeeTypeValue);
                intent.putExtra("OBJ_ID_KEY", objId);
                fromActivity.startActivity(intent);
                return;
            }
            throw new RuntimeException("CoffeeGenerationActivity must not be called without coffeeParameters");
        }
    }
}
