/*
 * Base class for settings kept in one SharedPreferences file. load must run first: it stores the
 * context and hands the preferences to the subclass's onLoad. save then opens an editor on the
 * same file, lets the subclass's getSaveAction write into it and commits synchronously.
 */
package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/* Processes to persist application user settings via SharedPreferences class.
 */
public abstract class SettingsStore {

    /**
     * The preferences file name shared by load and edit, so reads and writes use the same file.
     */
    @Deprecated
    private static String PREFS_FILE_NAME = "settings.xml";

    protected Context appContext;

    private static final Companion Companion = new Companion(null);

    protected abstract Function1<SharedPreferences.Editor, Unit> getSaveAction();

    protected abstract void onLoad(SharedPreferences preferences);

    protected SettingsStore() {
    }

    /**
     * Throws if load or setContext has not yet supplied a context, so calling save or edit before
     * load fails.
     */
    protected final Context getContext() {
        Context context = this.appContext;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("context");
        return null;
    }

    protected final void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        this.appContext = context;
    }

    /**
     * Sets the context before calling onLoad, so a subclass can call getContext or edit from
     * inside onLoad.
     */
    public final void load(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        setContext(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "sharedPreferences");
        onLoad(sharedPreferences);
    }

    /**
     * Runs the action on a new editor and commits synchronously. The changes are written once
     * commit returns.
     */
    protected final void edit(Function1<? super SharedPreferences.Editor, Unit> action) {
        Intrinsics.checkNotNullParameter(action, "action");
        SharedPreferences settings = getContext().getSharedPreferences(PREFS_FILE_NAME, 0);
        Intrinsics.checkNotNullExpressionValue(settings, "settings");
        SharedPreferences.Editor editor = settings.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "editor");
        action.invoke(editor);
        editor.commit();
    }

    public final void save() {
        edit(new SaveAction());
    }

    /**
     * Adapts getSaveAction to the Function1 that edit expects. The save action is looked up on
     * each invocation, not captured when the object is created.
     */
    final class SaveAction extends Lambda implements Function1 {
        SaveAction() {
            super(1);
        }

        public final void write(SharedPreferences.Editor edit) {
            Intrinsics.checkNotNullParameter(edit, "$this$save");
            getSaveAction().invoke(edit);
        }

        @Override
        public Object invoke(Object value) {
            write((SharedPreferences.Editor) value);
            return Unit.INSTANCE;
        }
    }

    private static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
