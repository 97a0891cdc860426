/*
 * Usage report built from the app name, a device guid, a position, the minimum distance to an
 * object and a time; the full constructor sets every field, and the empty one leaves them at their
 * defaults.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import org.joda.time.DateTime;

public class SelneRiaUsageData {

    public String AppName;
    public String DeviceGuid;

    public double Lat;
    public double Lon;

    public double MinDistanceToObj;

    public DateTime Time;

    public SelneRiaUsageData(String appName, String deviceGuid, double lat, double lon, double minDistance, DateTime time) {

        AppName = appName;
        DeviceGuid = deviceGuid;
        Lat = lat;
        Lon = lon;
        MinDistanceToObj = minDistance;
        Time = time;
    }

    public SelneRiaUsageData() {

    }
}
