/*
 * Menu list entry holding image, title and details resource ids plus a view, exposed through the
 * ListItem interface.
 */
package pl.cysavo.pda.android.shared.data;

import android.view.View;

import app.async.ListItem;

public class MenuData implements ListItem
{
  public int titleResId;
  public int detailsResId;
  public int imageResId;
  public View view;

  public MenuData(int imageResId, int titleResId, int detailsResId, View view)
  {
    this.imageResId = imageResId;
    this.titleResId = titleResId;
    this.detailsResId = detailsResId;
    this.view = view;
  }

  /**
   * The image resource id doubles as the item id, so two entries with the same image share an id.
   */
  @Override
  public long getId()
  {
    return imageResId;
  }

  /**
   * Never matches any filter constraint.
   */
  @Override
  public boolean meetsCondition(CharSequence constraint)
  {
    return false;
  }
}
