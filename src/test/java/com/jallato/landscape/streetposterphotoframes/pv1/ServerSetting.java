package com.jallato.landscape.streetposterphotoframes.pv1;

import com.jallato.landscape.streetposterphotoframes.pv1.rest.RetrofitClient;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Points the app at a stub server on this machine (README): the app's own server setting for the
 * Retrofit calls and the JVM's http proxy properties for plain downloads.
 */
public final class ServerSetting {
    private ServerSetting() {
    }

    /**
     * Both settings carry the same port, so Retrofit calls and plain downloads reach the one stub
     * server.
     */
    public static void pointAt(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty(RetrofitClient.SERVER_PROPERTY, "127.0.0.1:" + port);
    }

    /** Points the app at a free port, where a test starts its StubServer; returns the port. */
    public static int pointAtFreePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes on return, which frees the
        // port for the StubServer to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            pointAt(socket.getLocalPort());
            return socket.getLocalPort();
        }
    }

    public static void clear() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty(RetrofitClient.SERVER_PROPERTY);
    }
}
