/*
 * Callback for a track change, given the previous track and the new one.
 */
package app.monitoring;

import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;

public interface TrackListener {

    void onTrackChanged(ClientTrackDataExtended prevTrack, ClientTrackDataExtended track);
}
