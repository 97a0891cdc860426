/*
 * Shows four check boxes for the order list's filter and sort choices inside the base dialog's
 * content area. Callers set the four flags before the view exists, and inflateContent builds the
 * boxes from them. From then on each getter reads its box instead of its flag, so a setter called
 * later changes only a flag that is no longer read.
 */
package filters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.async.BaseDialogFragment;
import app.res.StringIds;

/**
 * Filter of the service order list: show my orders, show the others', sort by distance, sort by
 * name. The values set before showing are the boxes' starting states; the getters return the
 * boxes' states once the dialog has its view.
 */
public class OrderFilteringDialogFragment extends BaseDialogFragment {
    /**
     * Starting states only; they are never updated from the boxes.
     */
    private boolean mine, other, sortByDistance, sortByName;
    /**
     * Null until inflateContent runs and never cleared here, so once they are set the getters read
     * these boxes.
     */
    private CheckBox mineBox, otherBox, sortByDistanceBox, sortByNameBox;

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public void setSortByDistance(boolean sortByDistance) {
        this.sortByDistance = sortByDistance;
    }

    public void setSortByName(boolean sortByName) {
        this.sortByName = sortByName;
    }

    public boolean isMine() {
        // Example: after setMine(true), this returns true before the view exists, and false once
        // the dialog is shown and the box is unchecked.
        return mineBox != null ? mineBox.isChecked() : mine;
    }

    public boolean isOther() {
        return otherBox != null ? otherBox.isChecked() : other;
    }

    public boolean isSortByDistance() {
        return sortByDistanceBox != null ? sortByDistanceBox.isChecked() : sortByDistance;
    }

    public boolean isSortByName() {
        return sortByNameBox != null ? sortByNameBox.isChecked() : sortByName;
    }

    @Override
    protected int getContentLayoutId() {
        // The content is built in code by inflateContent instead of from a layout id.
        return 0;
    }

    private CheckBox addBox(LinearLayout layout, int textId, boolean checked) {
        CheckBox box = new CheckBox(layout.getContext());
        box.setText(textId);
        box.setChecked(checked);
        // Each box is appended below the previous one, because the layout is vertical.
        layout.addView(box);
        return box;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup contentContainer) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The order of these calls is the order on screen: mine, other, distance, name.
        mineBox = addBox(layout, StringIds.orders_filter_mine, mine);
        otherBox = addBox(layout, StringIds.orders_filter_other, other);
        sortByDistanceBox = addBox(layout, StringIds.orders_sort_by_distance, sortByDistance);
        sortByNameBox = addBox(layout, StringIds.orders_sort_by_name, sortByName);
        contentContainer.addView(layout);
    }

    @Override
    protected void onContentViewCreated(View contentView) {
    }

    @Override
    protected int getPositiveButtonText() {
        return StringIds.dialogConfirm;
    }

    @Override
    protected int getNegativeButtonText() {
        return StringIds.dialogCancel;
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.service_orders_title);
    }
}
