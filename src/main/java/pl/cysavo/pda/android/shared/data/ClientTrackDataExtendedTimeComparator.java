package pl.cysavo.pda.android.shared.data;

import java.util.Comparator;

/**
 * Orders tracks by the StartTime of their track data, which must be non-null.
 */
public class ClientTrackDataExtendedTimeComparator implements Comparator<ClientTrackDataExtended> {
    @Override
    public int compare(ClientTrackDataExtended lhs, ClientTrackDataExtended rhs) {
        return lhs.clientTrackData.StartTime.compareTo(rhs.clientTrackData.StartTime);
    }
}
