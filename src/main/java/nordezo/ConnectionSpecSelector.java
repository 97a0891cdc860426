/*
 * Chooses which connection spec to apply to an SSL socket and decides whether a failed handshake
 * may be retried with a later spec. selectConnectionSpec walks the list from nextModeIndex,
 * applies the first compatible entry through InternalBridge.instance and moves the index past it.
 * After a failure, isRecoverable reports whether another selection is worth trying. Calls
 * alternate: select, then isRecoverable on failure, then select again.
 */
package nordezo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;

public final class ConnectionSpecSelector {
    private final List<ConnectionSpec> connectionSpecs;
    /**
     * Index of the first untried spec; it only grows, so each spec is applied at most once per
     * selector.
     */
    private int nextModeIndex = 0;
    /**
     * Set by isRecoverable and passed to applyConnectionSpec on the following selection.
     */
    private boolean isFallback;
    /**
     * True when some spec after the chosen one is still compatible with the socket.
     */
    private boolean fallbackCandidate;

    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    private boolean hasCompatibleSpecFrom(SSLSocket socket) {
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            if (connectionSpecs.get(i).isCompatible(socket)) return true;
        }
        return false;
    }

    /**
     * Picks the first untried entry whose isCompatible accepts the socket and applies it.
     */
    public ConnectionSpec selectConnectionSpec(SSLSocket sslSocket)
            throws UnknownServiceException {
        ConnectionSpec tlsConfiguration = null;

        int size = connectionSpecs.size();
        for (int i = nextModeIndex; i < size; i++) {
            ConnectionSpec connectionSpec = connectionSpecs.get(i);
            if (connectionSpec.isCompatible(sslSocket)) {
                tlsConfiguration = connectionSpec;
                nextModeIndex = i + 1;
                break;
            }
        }

        if (tlsConfiguration == null) {
            // Thrown when no untried spec fits; for example, with specs [A, B] both already tried,
            // nextModeIndex is 2 and the loop never runs.
            throw new UnknownServiceException(
                    "Unable to find acceptable protocols. isFallback=" + isFallback +
                    ", modes=" + connectionSpecs +
                    ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        // Checked after nextModeIndex moves, so only later specs count: with [A, B] and A chosen,
        // this is true only if B is compatible.
        fallbackCandidate = hasCompatibleSpecFrom(sslSocket);

        InternalBridge.instance.applyConnectionSpec(
                tlsConfiguration, sslSocket, isFallback);

        return tlsConfiguration;
    }

    public boolean isRecoverable(IOException e) {
        // Set even when the method returns false, so any later selection is marked as a fallback.
        isFallback = true;

        if (!fallbackCandidate) return false;
        if (e instanceof ProtocolException) return false;
        if (e instanceof InterruptedIOException) return false;

        // A handshake failure caused by a certificate problem is not retried, unlike other
        // handshake failures.
        boolean tlsHandshakeFailure =
            (e instanceof SSLHandshakeException &&
             e.getCause() instanceof CertificateException);
        if (tlsHandshakeFailure) return false;
        if (e instanceof SSLPeerUnverifiedException) return false;

        return e instanceof SSLHandshakeException ||
               e instanceof SSLProtocolException;
    }
}
