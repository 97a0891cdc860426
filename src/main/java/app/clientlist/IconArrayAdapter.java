/*
 * Shows a list of labelled rows, each with an optional icon left of its text. The constructor
 * keeps the given list and also adds its items to the base adapter, which sets the row count.
 * getView lets the base class build each row, then rewrites its text view from the kept list.
 */
package app.clientlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import base.BaseApplication;
import display.DensityUtils;

public class IconArrayAdapter extends ArrayAdapter<IconArrayAdapter.IconItem> {

    private ArrayList<IconItem> items;

    public IconArrayAdapter(Context context, int layout, ArrayList<IconItem> objects) {
        super(context, layout);

        this.items = objects;

        this.addAll(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView textView = v.findViewById(android.R.id.text1);

        textView.setPadding((int)DensityUtils.dpToPx(32, getContext()), textView.getCompoundPaddingTop(), textView.getCompoundPaddingRight(), textView.getCompoundPaddingBottom());

        // Label and icon are read from the constructor's list by position, so the adapter's
        // contents must keep that list's order and size.
        textView.setText(this.items.get(position).label);
        textView.setTextSize(18);
        textView.setCompoundDrawablesWithIntrinsicBounds(this.items.get(position).icon, null, null, null);
        textView.setCompoundDrawablePadding((int)DensityUtils.dpToPx(16, getContext()));

        return v;
    }

    public static class IconItem {
        public Drawable icon;
        public String label;
        public Object tag;

        public IconItem(Bitmap icon, String label, Object tag) {
            // A null bitmap gives a null icon, and the row then shows text only.
            this.icon = icon!=null ? new BitmapDrawable(BaseApplication.getInstance().getApplicationContext().getResources(), icon) : null;
            this.label = label;
            this.tag = tag;
        }
    }

}
