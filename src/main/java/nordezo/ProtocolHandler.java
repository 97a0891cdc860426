/*
 * Declares settings, stream, header and reset callbacks; InternalBridge.newTransport produces an
 * implementation for a client.
 */
package nordezo;

import u3.v_2;
import u3.x_2;

public interface ProtocolHandler {
    void ackSettings();

    void onSettings(x3.c_2 settings);

    void onStreamReset(x_2 reset, x_2 streamId);

    x_2 createStream(v_2 headerBlock);

    x3.b_2 getSource(x_2 stream);

    void onHeaders(v_2 headers);
}
