// Stand-in for fab-speed-dial's FabSpeedDial (io.github.yavski.fabspeeddial), which no Maven registry here serves.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;

/**
 * A floating action button that opens a menu: a tap on the main button asks the MenuListener to
 * fill a NavigationMenu, and when it agrees each visible item is shown above the button as a
 * label and a small button. A tap on an item reports it and closes the menu. A FloatingActionButton
 * nested in the layout becomes the main button; without one, a plain one is made.
 */
public class FabSpeedDial extends LinearLayout {

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private MenuListener menuListener;
    private FloatingActionButton mainFab;
    private LinearLayout menuItemsLayout;
    private NavigationMenu navigationMenu;
    private boolean menuOpen;

    public FabSpeedDial(Context context) {
        this(context, null);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        menuItemsLayout = new LinearLayout(context);
        menuItemsLayout.setOrientation(VERTICAL);
        menuItemsLayout.setGravity(Gravity.END);
        menuItemsLayout.setVisibility(GONE);
        addView(menuItemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // No fabMenu attribute is read, so the NavigationMenu starts empty and gets items only
        // from onPrepareMenu; the library's FabSpeedDial inflates its menu from that attribute.
        if (attrs == null)
            attachMainFab();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachMainFab();
    }

    private void attachMainFab() {
        if (mainFab != null)
            return;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FloatingActionButton) {
                mainFab = (FloatingActionButton) getChildAt(i);
                break;
            }
        }
        if (mainFab == null) {
            mainFab = new FloatingActionButton(getContext());
            mainFab.setId(generateViewId());
            addView(mainFab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        mainFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuOpen)
                    closeMenu();
                else
                    openMenu();
            }
        });
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    /**
     * Items appear at once, with none of the library's opening animation.
     */
    public void openMenu() {
        if (menuOpen)
            return;
        if (navigationMenu == null)
            navigationMenu = new NavigationMenu(getContext());
        if (menuListener != null && !menuListener.onPrepareMenu(navigationMenu))
            return;
        menuItemsLayout.removeAllViews();
        for (int i = 0; i < navigationMenu.size(); i++) {
            final MenuItem item = navigationMenu.getItem(i);
            if (!item.isVisible())
                continue;
            menuItemsLayout.addView(createItemView(item));
        }
        menuItemsLayout.setVisibility(VISIBLE);
        menuOpen = true;
    }

    /**
     * Hides the items at once, without the library's closing animation.
     */
    public void closeMenu() {
        if (!menuOpen)
            return;
        menuItemsLayout.setVisibility(GONE);
        menuItemsLayout.removeAllViews();
        menuOpen = false;
        if (menuListener != null)
            menuListener.onMenuClosed();
    }

    private View createItemView(final MenuItem item) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        TextView label = new TextView(getContext());
        label.setText(item.getTitle());
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        FloatingActionButton button = new FloatingActionButton(getContext());
        button.setSize(FloatingActionButton.SIZE_MINI);
        if (item.getIcon() != null)
            button.setImageDrawable(item.getIcon());
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null)
                    menuListener.onMenuItemSelected(item);
                closeMenu();
            }
        };
        label.setOnClickListener(click);
        button.setOnClickListener(click);
        row.addView(label);
        row.addView(button);
        return row;
    }
}
