/*
 * ListView that measures itself tall enough to hold every row, so it never scrolls by itself and
 * can be placed inside a scrolling parent.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NotScrollableListView extends ListView {

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps the mode in its top two bits, so Integer.MAX_VALUE >> 2 fits the
        // size bits. AT_MOST with that size lets ListView add up every row's height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }


    public NotScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
