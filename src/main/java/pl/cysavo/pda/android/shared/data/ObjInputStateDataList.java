/*
 * List of object input states with linear lookups by ObjId or ShipmentId that return the first
 * match or null. The short string puts one entry per line, each followed by a newline.
 */
package pl.cysavo.pda.android.shared.data;

import java.util.ArrayList;
import java.util.List;

public class ObjInputStateDataList extends ArrayList<ObjInputStateData>
{
  public ObjInputStateData getForObj(int objId)
  {
    for (ObjInputStateData data : this)
    {
      if (data.ObjId == objId)
        return data;
    }
    return null;
  }

  public ObjInputStateData getForShipment(int shipmentId)
  {
    for (ObjInputStateData data : this)
    {
      if (data.ShipmentId == shipmentId)
        return data;
    }
    return null;
  }

  /**
   * Copies the given entries in order; ArrayList.addAll throws on a null list.
   */
  public ObjInputStateDataList(List<ObjInputStateData> data)
  {
    addAll(data);
  }

  public String toShortString()
  {
    StringBuilder builder = new StringBuilder();
    for (ObjInputStateData objInputStateData : this)
    {
      builder.append(objInputStateData.toShortString());
      builder.append("\n");
    }

    return builder.toString();
  }

  public ObjInputStateDataList()
  {}
}
