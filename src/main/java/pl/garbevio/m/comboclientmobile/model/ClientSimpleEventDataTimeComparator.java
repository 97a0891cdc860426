/*
 * Orders events by StartTime and breaks ties by StopTime only when both events have one. StartTime
 * must be non-null on each event, and tied events where either lacks a StopTime compare as equal.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.Comparator;

public class ClientSimpleEventDataTimeComparator implements Comparator<ClientSimpleEventData> {

	@Override
	public int compare(ClientSimpleEventData lhs, ClientSimpleEventData rhs) {
		int result = lhs.StartTime.compareTo(rhs.StartTime);
		if (result == 0 && lhs.StopTime != null && rhs.StopTime != null)
			result = lhs.StopTime.compareTo(rhs.StopTime); 			
		return result;
	}

	@Override
	public boolean equals(Object object) {
		return this == object;
	}
}
