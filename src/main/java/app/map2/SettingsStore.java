/*
 * Keeps a traffic flag and a map type integer in memory, reads them from a private
 * SharedPreferences file when constructed, and writes them back through editSettings when reset is
 * called. Missing keys fall back to false and 1. The writer function reads the store's fields only
 * when it is invoked, so it saves whatever values are current at that moment.
 */
package app.map2;

import android.content.Context;
import android.content.SharedPreferences;

import app.mode.ModeControl;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SettingsStore implements ModeControl {
    @Deprecated
    private static String PREFS_NAME = "settings.xml";
    private static final DefaultMarker COMPANION = new DefaultMarker((DefaultConstructorMarker)null);
    private boolean trafficEnabled = false;
    private int mapType;
    private final Context context;

    private final String trafficKey = "mapTrafficEnabledKey";
    private final String mapTypeKey = "googleMapTypeKey";

    public SettingsStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // Provisional value; loadSettings immediately replaces it with the stored value or the
        // same default.
        this.mapType = 1;
        loadSettings();
    }

    private void loadSettings() {
        // Mode 0 is Context.MODE_PRIVATE; the file name comes from PREFS_NAME.
        SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, 0);
        Intrinsics.checkNotNullExpressionValue(preferences, "preferences");
        applyPreferences(preferences);
    }

    private void applyPreferences(SharedPreferences preferences) {
        // A missing key yields false for the traffic flag and 1 for the map type.
        this.setEnabled(preferences.getBoolean(this.trafficKey, false));
        this.setMode(preferences.getInt(this.mapTypeKey, 1));
    }

    /**
     * Opens an editor, lets the action write into it, then commits synchronously on the calling
     * thread.
     */
    protected final void editSettings(Function1<? super SharedPreferences.Editor, Unit> action) {
        Intrinsics.checkNotNullParameter(action, "action");
        SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, 0);
        Intrinsics.checkNotNullExpressionValue(settings, "settings");
        SharedPreferences.Editor editor = settings.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "editor");
        action.invoke(editor);
        editor.commit();
    }

    /**
     * Builds a new writer on each call; the two keys are reached through the static accessors
     * below.
     */
    private Function1<SharedPreferences.Editor, Unit> createSettingsWriter() {

        final class SettingsWriter extends Lambda implements Function1 {

            public final void write(SharedPreferences.Editor editor) {
                Intrinsics.checkNotNullParameter(editor, "$this$null");
                editor.putBoolean(getTrafficKey(SettingsStore.this), SettingsStore.this.isEnabled());
                editor.putInt(getMapTypeKey(SettingsStore.this), SettingsStore.this.getMode());
            }
            SettingsWriter() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                // Kotlin function plumbing: the untyped invoke casts its argument to an editor and
                // returns Unit.
                write((SharedPreferences.Editor) o);
                return Unit.INSTANCE;
            }
        }
        return new SettingsWriter();
    }

    @Override
    public boolean isEnabled() {
        return this.trafficEnabled;

    }

    @Override
    public void setEnabled(boolean value) {
        this.trafficEnabled = value;
    }

    @Override
    public void reset() {

        // Writes the current in-memory values rather than clearing anything, because the action
        // only delegates to the save writer.
        final class SettingsModifier extends Lambda implements Function1 {
            public final void write(SharedPreferences.Editor editor) {
                Intrinsics.checkNotNullParameter(editor, "$this$save");
                SettingsStore.getSaveAction(SettingsStore.this).invoke(editor);
            }

            SettingsModifier() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                write((SharedPreferences.Editor) o);
                return Unit.INSTANCE;
            }
        }
        // Persists synchronously through editSettings.
        this.editSettings(new SettingsModifier());
    }

    @Override
    public int getMode() {
        return this.mapType;
    }

    @Override
    public void setMode(int value) {
        this.mapType = value;
    }

    /**
     * Static accessors used by the local writer classes to reach the save writer and the two keys.
     */
    public static final Function1 getSaveAction(SettingsStore settings) {
        return settings.createSettingsWriter();
    }

    public static final String getMapTypeKey(SettingsStore settings) {
        return settings.mapTypeKey;
    }

    public static final String getTrafficKey(SettingsStore settings) {
        return settings.trafficKey;
    }

    private static final class DefaultMarker {
        private DefaultMarker() {
        }

        public DefaultMarker(DefaultConstructorMarker marker) {
            this();
        }
    }
}
