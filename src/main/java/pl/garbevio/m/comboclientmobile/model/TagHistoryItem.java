/*
 * Records one tag change entry: an alarm flag, a line class, a list of change texts and the time
 * of the change.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.Date;

public class TagHistoryItem {

    public boolean Alarm;
    public String LineClass;
    public ArrayList<String> ChangeInfoList;
    public Date ChangDateTime;

    public TagHistoryItem(boolean alarm, String lineClass, ArrayList<String> changeInfoList, Date timeStamp){
        this.Alarm=alarm;
        this.LineClass=lineClass;
        this.ChangeInfoList=changeInfoList;
        this.ChangDateTime=new Date();
        // ChangDateTime ends up holding the given timeStamp, not the current time.
        this.ChangDateTime=timeStamp;
    }
}
