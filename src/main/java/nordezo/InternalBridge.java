package nordezo;

import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.OkHttpClient;

import x3.r_2;

/**
 * Declares operations reached through one static implementation, instance, covering lenient header
 * lines, applying a TLS spec, connection pool access, route data and transport creation.
 */
public abstract class InternalBridge {
    /**
     * The logger is named after OkHttpClient's class name.
     */
    public static final Logger logger = Logger.getLogger(OkHttpClient.class.getName());

    /**
     * Must hold an implementation before use: ConnectionSpecSelector.selectConnectionSpec
     * dereferences it directly, so a null here throws NullPointerException.
     */
    public static InternalBridge instance;

    public abstract void addLenientLine(Headers.Builder builder, String line);

    public abstract void applyConnectionSpec(
            ConnectionSpec tlsConfiguration, SSLSocket sslSocket, boolean isFallback);

    public abstract boolean acquireConnection(
            ConnectionPool pool, y3.a_2 streamAllocation);

    public abstract y3.a_2 newCodec(
            ConnectionPool pool, u3.a_2 address, r_2 streamFactory);

    public abstract void put(ConnectionPool pool, y3.a_2 connection);

    public abstract RouteDatabase getRouteDatabase(ConnectionPool connectionPool);

    public abstract ProtocolHandler newTransport(OkHttpClient client);
}
