/*
 * Holds one messaging rule's filters and destination, with EventType and OnAction kept as
 * character lists that convert to and from strings.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.Date;
import java.util.List;

public class DbMessagingData {

	public int EventId;
	public List<Character> EventType;
	public Date ValidFromTime;
	public Date ValidToTime;
	public String ValidInDays;
	public String ValidForAttributes;
	public List<Character> OnAction;
	public char MessageType;
	public String MessageDestination;
	public int MessageDestinationUserId;
	public int MessageDestinationUserGroupId;
	public int ObjectId;
	public int GroupId;
	public int CompanyId;
	public int UserId;
    public int ValidFromEventRecPriority;
    public int ValidToEventRecPriority;

    /**
     * Validity times and priority bounds start at their widest values; EventType and OnAction stay
     * null, so they must be assigned before any Get or Set string method runs.
     */
    public DbMessagingData() {
		ValidFromTime = new Date(Long.MIN_VALUE);
		ValidToTime = new Date(Long.MAX_VALUE);
        ValidFromEventRecPriority = 1;
        ValidToEventRecPriority = Integer.MAX_VALUE;
	}

	public String GetEventTypeAsString() {
		String res = "";
		for (Character c : EventType)
			res += c;
		return res;
	}

	public String GetOnActionAsString() {
		String res = "";
		for (Character c : OnAction)
			res += c;
		return res;
	}

	public void SetEventTypeFromString(String str) {
		// A null string leaves the list unchanged; otherwise the list is replaced by the trimmed
		// characters, so " AB " gives ['A', 'B'] and "" empties it.
		if (str == null) return;
		str = str.trim();
		EventType.clear();
		for (char c : str.toCharArray())
			EventType.add(c);
	}

	public void SetOnActionFromString(String str) {
		if (str == null) return;
		str = str.trim();
		OnAction.clear();
		for (char c : str.toCharArray())
			OnAction.add(c);
	}

	public boolean IsEvent() {
		return EventId > 0;
	}

	public String ToString() {
		// Joins event, object, group, company and user ids, e.g. "12/5/3/1/9".
		return EventId + "/" + ObjectId + "/" + GroupId + "/" + CompanyId + "/" + UserId;
	}
}
