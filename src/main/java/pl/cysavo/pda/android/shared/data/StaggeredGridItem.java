/*
 * Grid entry holding a bitmap and two ids, ordered by id and then alternativeId, so (5, 2) sorts
 * before (5, 7). meetsCondition always returns false, so any filter excludes it, and compareTo
 * casts its argument, throwing ClassCastException for other types.
 */
package pl.cysavo.pda.android.shared.data;

import android.graphics.Bitmap;

import app.async.ListItem;

public class StaggeredGridItem implements ListItem, Comparable {
  public long alternativeId;
  public Bitmap bitmap;
  public long id;

  @Override
  public int compareTo(Object object) {
    StaggeredGridItem other = (StaggeredGridItem) object;
    return getId() == other.getId() ? getAlternativeId() == other
        .getAlternativeId() ? 0
        : (getAlternativeId() > other.getAlternativeId() ? 1 : -1)
        : (getId() > other.getId() ? 1 : -1);
  }

  public long getAlternativeId() {
    return alternativeId;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public boolean meetsCondition(CharSequence constraint) {
    return false;
  }

}
