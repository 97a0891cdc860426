package apptest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.views.EstimatedCostView;
import pl.cysavo.pda.android.easyshare.R;

/**
 * The screens a user reaches by touch from the start, on a phone of 360 by 740 dp: each control and text that shows
 * has room, lies on the screen (or in a list or scroll view that brings it there) and is not covered.
 */
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ScreenWalkTest extends AppTestBase {

    private final List<String> faults = new ArrayList<>();

    @Test
    public void everyControlFromTheStartHasRoomOnThePhone() throws Exception {
        // An installed app is signed; the registration sends the signature's hash for the SMS code.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        Activity login = openLogin();
        audit(login, "login");
        for (int button : new int[]{R.id.code_button, R.id.direct_login_button}) {
            press(login.findViewById(button));
            shows(login, login.getResources().getResourceEntryName(button));
        }
        press(login.findViewById(R.id.register_button));
        Activity registration = screen(nextStartedActivity());
        runUntil("the account step", () -> registration.findViewById(R.id.registerNameInput) != null);
        audit(registration, "registration");

        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        runUntil("the snackbars gone", () -> main.findViewById(android.R.id.content).findViewById(R.id.snackbar_text) == null);
        audit(main, "main");
        // The vehicle's panel, and its estimated cost over the map.
        tapMarker(main, "Kia Ceed WX 2004D");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screenshot(main, "walk-vehicle");
        audit(main.getWindow().getDecorView(), main.findViewById(R.id.SlidingPanel1), "vehicle");
        press(main.findViewById(R.id.estimated_cost_button));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screenshot(main, "walk-estimated cost");
        audit(main.getWindow().getDecorView(), findView(main.getWindow().getDecorView(), EstimatedCostView.class), "estimated cost");
        press(navButton(main));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        press(main.findViewById(R.id.reserve_button));
        shows(main, "rent");
        press(main.findViewById(R.id.obj_types_settings_button));
        shows(main, "object types");

        // Each screen of the drawer, opened by touch and left with back.
        Bitmap frame = Bitmap.createBitmap(main.getWindow().getDecorView().getWidth(), main.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        View drawer = main.findViewById(R.id.navigation_view);
        for (String item : new String[]{"My account", "Money box", "Rent history", "Reservations", "Activation code", "Driving style", "Car control",
                "Bluetooth diagnostics", "Information", "About"}) {
            press(navButton(main));
            // The drawer slides as the window draws its frames.
            runUntil("the drawer", () -> {
                main.getWindow().getDecorView().draw(new Canvas(frame));
                return onScreen(drawer);
            });
            if (item.equals("My account"))
                audit(main.getWindow().getDecorView(), drawer, "drawer");
            press(withText(drawer, item));
            runUntil("the drawer closed", () -> {
                main.getWindow().getDecorView().draw(new Canvas(frame));
                return !drawer.isShown();
            });
            shows(main, item);
        }
        // The vehicle's menu and the screens its items open.
        for (String item : new String[]{"Destination", "Contact", "Vehicle details", "Report problem"}) {
            press(overflowButton(main));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View menu = lastWindow();
            if (item.equals("Destination"))
                audit(menu, menu, "menu");
            pressItem(textView(menu, item));
            shows(main, item);
        }
        assertEquals("", String.join("\n", faults));
    }

    /** Audits what the touch opened, a dialog or a screen, once its data is in; then the user goes back. */
    private void shows(Activity from, String name) throws Exception {
        Intent[] started = new Intent[1];
        runUntil(name + " to open", () -> (started[0] = nextStartedActivity()) != null && started[0].getComponent() != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Intent next = started[0];
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (next != null && next.getComponent() != null) {
            // A library's own screen (the place search) has no layout of the app's.
            if (next.getComponent().getClassName().startsWith("com.google."))
                return;
            Activity screen = screen(next);
            long until = System.currentTimeMillis() + 3000;
            runUntil("the screen's data", () -> System.currentTimeMillis() > until);
            audit(screen, name);
            back(screen, from);
        } else {
            audit(dialog, name);
            dialog.dismiss();
        }
    }

    /** The user goes back from the screen to the main screen, which comes to the front again. */
    private static void back(Activity screen, Activity main) {
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(screen);
        i.callActivityOnPause(main);
        i.callActivityOnStop(main);
        i.callActivityOnStop(screen);
        i.callActivityOnDestroy(screen);
        i.callActivityOnRestart(main);
        i.callActivityOnStart(main);
        i.callActivityOnResume(main);
        ShadowLooper.idleMainLooper();
    }

    /** The user taps the list's row that holds the view, once it is on the screen. */
    private static void pressItem(View v) {
        scrollTo(v);
        View row = v;
        while (!(row.getParent() instanceof AbsListView))
            row = (View) row.getParent();
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The toolbar's overflow menu button. */
    private static View overflowButton(Activity a) {
        ViewGroup menu = findView(a.findViewById(R.id.toolbar), androidx.appcompat.widget.ActionMenuView.class);
        return menu.getChildAt(menu.getChildCount() - 1);
    }

    /** The root view of the window that opened last (a pop-up menu). */
    @SuppressWarnings("unchecked")
    private static View lastWindow() throws ReflectiveOperationException {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        return roots.get(roots.size() - 1);
    }

    /** The toolbar's navigation button. */
    private static View navButton(Activity a) {
        androidx.appcompat.widget.Toolbar bar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) return bar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }

    /** The clickable view that holds the shown text. */
    private static View withText(View v, String text) {
        for (View p = textView(v, text); p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (p.isClickable()) return p;
        throw new AssertionError("nothing to press with " + text);
    }

    /** The shown text view with that text under v, or null. */
    private static TextView textView(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Draws the screen and lists each shown view with its place, checking the controls and texts. */
    private void audit(Activity activity, String name) throws Exception {
        screenshot(activity, "walk-" + name);
        audit(activity.getWindow().getDecorView(), activity.getWindow().getDecorView(), name);
    }

    private void audit(Dialog dialog, String name) throws Exception {
        screenshot(dialog, "walk-" + name);
        audit(dialog.getWindow().getDecorView(), dialog.getWindow().getDecorView(), name);
    }

    /** Lists the part of the window with each view's place and size into target/walk, checking its controls and texts. */
    private void audit(View root, View part, String name) throws Exception {
        File file = new File("target/walk/" + name + ".txt");
        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(file)) {
            dump(root, part, 0, out, name);
        }
    }

    private void dump(View root, View v, int depth, PrintWriter out, String screen) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        String id = idName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        out.println("  ".repeat(depth) + v.getClass().getSimpleName() + " " + id + " " + (v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? "GONE " : "INVISIBLE ")
                + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + text);
        // A snackbar is the code's own overlay, laid over the screen till the user answers it or it times out.
        if (v.getVisibility() != View.VISIBLE || v instanceof com.google.android.material.snackbar.Snackbar.SnackbarLayout) return;
        // An image that the code has not filled yet (a cover photo the server has none of) has nothing to show.
        boolean unfilled = v instanceof ImageView && !(v instanceof ImageButton) && ((ImageView) v).getDrawable() == null;
        if (v.isShown() && !unfilled && (control(v) || v instanceof TextView && ((TextView) v).getText().length() > 0)) {
            String what = screen + ": " + v.getClass().getSimpleName() + " " + id + text;
            if (v.getWidth() == 0 || v.getHeight() == 0)
                faults.add(what + " is 0 px (" + v.getWidth() + "x" + v.getHeight() + ")");
            else if (at[0] < 0 || at[0] + v.getWidth() > root.getWidth() && !inside(v, HorizontalScrollView.class, RecyclerView.class, ViewPager.class))
                faults.add(what + " is off the screen sideways at " + at[0] + " w " + v.getWidth());
            else if ((at[1] < 0 || at[1] + v.getHeight() > root.getHeight()) && !inside(v, ScrollView.class, NestedScrollView.class, RecyclerView.class, AbsListView.class))
                faults.add(what + " is off the screen at y " + at[1] + " h " + v.getHeight());
            else if (control(v) && !hits(root, v))
                faults.add(what + " is covered");
            if (v instanceof ImageButton && ((ImageView) v).getDrawable() == null && v.getBackground() == null
                    || v instanceof Button && ((Button) v).getText().length() == 0 && ((Button) v).getCompoundDrawables()[0] == null && v.getBackground() == null)
                faults.add(what + " has no picture or word");
            if (v instanceof TextView && ((TextView) v).getText().length() > 0 && background(v) == (((TextView) v).getCurrentTextColor() | 0xff000000))
                faults.add(what + " is in the colour of its background");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(root, ((ViewGroup) v).getChildAt(i), depth + 1, out, screen);
    }

    /** The opaque colour of the view's nearest background, or 0 where it is no plain colour. */
    private static int background(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (p.getBackground() != null)
                return p.getBackground() instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) p.getBackground()).getColor() | 0xff000000 : 0;
        return 0;
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    private static boolean control(View v) {
        return v.hasOnClickListeners() || v instanceof CompoundButton || v instanceof EditText || v instanceof ImageButton || v instanceof Button;
    }

    @SafeVarargs
    private static boolean inside(View v, Class<? extends View>... scrolling) {
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent())
            for (Class<? extends View> c : scrolling)
                if (c.isInstance(p)) return true;
        return false;
    }

    /** Whether a touch at the middle of the visible part of v reaches v: no later drawn view that takes touches lies over it. */
    private static boolean hits(View root, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
        View top = topmost(root, x, y);
        for (View t = top; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null)
            if (t == v) return true;
        for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null)
            if (t == top) return true;
        return top == null;
    }

    /**
     * The last drawn shown view under the point that is clickable or has a background. A snackbar, which the code
     * lays over the screen till the user answers it, is passed over.
     */
    private static View topmost(View v, int x, int y) {
        if (!v.isShown() || v instanceof com.google.android.material.snackbar.Snackbar.SnackbarLayout) return null;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = topmost(((ViewGroup) v).getChildAt(i), x, y);
                if (found != null) return found;
            }
        return v.isClickable() || v.getBackground() != null ? v : null;
    }
}
