/*
 * Serializable record for a named map location (address, coordinates, cost and range) that a
 * filterable list can show, keyed by its integer Id widened to long.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import app.async.ListItem;

import java.io.Serializable;

public class BaseData implements Serializable, ListItem {
	
	public int Id;
	public String Name;
	public String Description;
    public String Address;
    public double Lat;
    public double Lon;
    public double Cost;
    public int Range;

    @Override
    public long getId() {
        return Id;
    }

    @Override
    public boolean meetsCondition(CharSequence constraint) {
        // Case-insensitive substring match on Name, so an empty constraint matches any non-null
        // name; a null Name throws.
        return Name.toLowerCase().contains(constraint.toString().toLowerCase());
    }
}
