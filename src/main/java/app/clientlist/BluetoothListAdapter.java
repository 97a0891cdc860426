/*
 * Shows a list of Bluetooth object records as rows of plain text, built on the shared ItemAdapter.
 * The adapter supplies the row layout and creates one BluetoothViewHolder per row. The holder
 * looks up its four text views once, then fills them in bindContent each time a record is bound.
 * Rows have no undo, no content view and no shared-element transition, so those hooks return null
 * or the no-undo setting.
 */
package app.clientlist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.async.ItemAdapter;
import app.res.LayoutIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.shared.data.BluetoothObjData;

public class BluetoothListAdapter extends ItemAdapter<BluetoothObjData> {
    public BluetoothListAdapter(FragmentActivity context, List<BluetoothObjData> dataSet, ItemListener<BluetoothObjData> listener) {
        super(context, dataSet, false, listener);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return LayoutIds.bluetoothItem;
    }

    @Override
    protected ItemViewHolder<BluetoothObjData> createViewHolder(Context context, View v, ItemCallback<BluetoothObjData> listener, int viewType) {
        // Every holder gets a fixed undo delay of 100, although getUndoBehavior below switches
        // undo off for these rows.
        return new BluetoothViewHolder(context, v, 100, listener);
    }

    public static class BluetoothViewHolder extends ItemViewHolder<BluetoothObjData> {
        protected TextView nameText;
        protected TextView addressText;
        protected TextView distanceText;
        protected TextView idText;

        public BluetoothViewHolder(Context context, View view, long undoDelay, ItemCallback<BluetoothObjData> listener)
        {
            super(context, view, false, undoDelay, listener);
            this.nameText = view.findViewById(ViewIds.bluetoothNameText);
            this.addressText = view.findViewById(ViewIds.bluetoothAddressText);
            this.distanceText = view.findViewById(ViewIds.bluetoothDistanceText);
            this.idText = view.findViewById(ViewIds.bluetoothIdText);
        }

        @Override
        protected void bindContent(BluetoothObjData item) {
            // A null item leaves the previous texts in place, so a recycled row keeps showing the
            // last record bound to it.
            if (item == null)
                return;
            nameText.setText(item.getObjName());
            addressText.setText(item.getDeviceAddress());
            // The distance is converted with plain string concatenation and given a metre suffix,
            // with no rounding or locale formatting applied.
            distanceText.setText(item.getDistance() + " m");
            idText.setText(item.getBluetoothID());
        }

        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public View getTransitionView() {
            return null;
        }

        @Override
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }

        @Override
        protected int getUndoTextId() {
            return -1;
        }

        @Override
        protected String getTransitionName(BluetoothObjData data) {
            return null;
        }
    }
}
