/*
 * Object that supplies an id and icon hashes and receives the decoded icon and map-icon bitmaps.
 */
package pl.cysavo.tools.icons;

import android.graphics.Bitmap;

public interface CustomIconObject {
    public int getObjId();

    public String getCustomMapIconBase64Hash();

    public void setCustomMapIcon(Bitmap bmp);

    public String getCustomIconBase64Hash();

    public void setCustomIcon(Bitmap bmp);
}
