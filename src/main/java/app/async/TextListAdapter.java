/*
 * Shows a list of strings in the android.R.id.text1 view of one layout for the closed view and
 * another layout for dropdown rows. Each inflated view is tagged with its role, and a recycled
 * view is reused only when its tag matches, so a dropdown row is never shown as the closed view or
 * the reverse.
 */
package app.async;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TextListAdapter extends BaseAdapter{
	    private ArrayList<String> items;
	    private ArrayList<Object> objects;
	    private Activity activity;
	    private int viewResId;
	    private int dropDownResId;
	    
	    /**
	     * The lists are kept by reference, so later changes to them show after
	     * notifyDataSetChanged.
	     */
	    public TextListAdapter(Activity activity, ArrayList<String> items, ArrayList<Object> objects, int viewResId, int dropdownResId) {
	        this.activity = activity;
	        this.viewResId=viewResId;
	        this.dropDownResId=dropdownResId;
	        this.items = items;
	        this.objects = objects;
	    }
	    
	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {

	        View vi = convertView;
	        if(vi == null || !vi.getTag().toString().equals("DROPDOWN")){
	        vi = activity.getLayoutInflater().inflate(dropDownResId, parent, false);
			vi.setTag("DROPDOWN");
	        }

	        TextView textView = ((TextView)vi.findViewById(android.R.id.text1));

	        // Set item text
	        String text = textAt(position);
	        textView.setText(text);

	        return vi;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        if(vi == null || !vi.getTag().toString().equals("NON_DROPDOWN")){
	        vi = activity.getLayoutInflater().inflate(viewResId, parent, false);
			vi.setTag("NON_DROPDOWN");
	        }
	        TextView textView = ((TextView)vi.findViewById(android.R.id.text1));

	        // Set item text
	        String text = textAt(position);
	        textView.setText(text);
	        return vi;
	    }
	    
	    
	    /**
	     * Returns an empty string for positions outside the list instead of throwing.
	     */
	    private String textAt(int position){
	    	return position >=0 && position < items.size() ? items.get(position).toString() : "";
	    }


	    @Override
	    public int getCount() {
	        return items.size();
	    }

	    /**
	     * Unlike textAt, this has no range check, so an out-of-range position throws from
	     * ArrayList.
	     */
	    @Override
	    public Object getItem(int position) {
	        return items.get(position);
	    }

	    /**
	     * The position doubles as the id, so ids shift when the list changes.
	     */
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
}
