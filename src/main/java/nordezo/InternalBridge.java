package nordezo;

import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

import u3.j_2;
import u3.k_2;
import u3.p_2;
import u3.t_2;

import x3.r_2;

/**
 * Every call through instance throws NullPointerException until instance is assigned.
 */
public abstract class InternalBridge {
    /**
     * The logger is named after t_2's class name.
     */
    public static final Logger logger = Logger.getLogger(t_2.class.getName());

    public static InternalBridge instance;

    public abstract void addLenientLine(p_2.b_2 builder, String line);

    public abstract void applyConnectionSpec(
            k_2 tlsConfiguration, SSLSocket sslSocket, boolean isFallback);

    public abstract boolean acquireConnection(
            j_2 pool, y3.a_2 streamAllocation);

    public abstract y3.a_2 newCodec(
            j_2 pool, u3.a_2 address, r_2 streamFactory);

    public abstract void put(j_2 pool, y3.a_2 connection);

    public abstract RouteDatabase getRouteDatabase(j_2 connectionPool);

    public abstract ProtocolHandler newTransport(t_2 client);
}
