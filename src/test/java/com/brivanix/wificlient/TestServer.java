/*
 * Runs a backend server as a separate java process and routes the JVM's HTTP and HTTPS traffic to
 * it through proxy system properties. The constructor picks two ports and sets the proxies. start
 * launches the process and collects its output on a daemon thread. It then blocks until the server
 * reports that it is listening and names its certificate file, which becomes the trusted
 * certificate for HttpsURLConnection. Tests read the collected output with await and lines, send
 * data with post and share, fake WiFi connectivity with setWifiConnected, and end the process with
 * stop.
 */
package com.brivanix.wificlient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs stubs/server/BackendServer.java on free loopback ports and points the app's HTTP and HTTPS
 * requests at it through the JVM's proxy settings; HTTPS trusts the certificate it makes. Keeps the
 * lines the server prints.
 */
public final class TestServer {
    public final int port;
    public final int tlsPort;
    private final List<String> lines = new ArrayList<String>();
    private Process process;

    public TestServer() throws IOException {
        // Port 0 makes the system choose free ports; they are closed again so that the server
        // process can bind them.
        ServerSocket socket = new ServerSocket(0);
        ServerSocket tlsSocket = new ServerSocket(0);
        port = socket.getLocalPort();
        tlsPort = tlsSocket.getLocalPort();
        socket.close();
        tlsSocket.close();
        // These properties send requests for other hosts to the local server, so the app's real
        // hosts never need to resolve.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tlsPort));
    }

    /** Starts the server with these extra options and waits until it listens. */
    public TestServer start(String... options) throws Exception {
        // Launches the server's source file directly with the test's own JDK, passing both chosen
        // ports.
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "stubs/server/BackendServer.java",
                "--port", String.valueOf(port), "--tls-port", String.valueOf(tlsPort)));
        command.addAll(Arrays.asList(options));
        // stderr is merged into stdout, so server errors also land in lines and appear in await's
        // failure message.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop ends when the process closes its output; a read error ends it
                    // quietly.
                    for (String line; (line = out.readLine()) != null; ) {
                        synchronized (lines) {
                            lines.add(line);
                            // Wakes await, which then rescans all lines for its prefix.
                            lines.notifyAll();
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        });
        // Daemon, so a reader still blocked on the pipe does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Because start waits for the listening line before returning, a request sent afterwards
        // reaches a bound port.
        await("listening");
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        // The line reads "certificate " followed by a file path; the prefix is cut off and the PEM
        // file at that path is loaded.
        InputStream pem = new FileInputStream(await("certificate ").substring("certificate ".length()));
        trusted.setCertificateEntry("backend", CertificateFactory.getInstance("X.509").generateCertificate(pem));
        pem.close();
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        // Replaces the process-wide default, so every HttpsURLConnection created afterwards
        // without a factory of its own trusts just this certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return this;
    }

    public void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }

    /** The first line starting with prefix, waiting up to 20 s for it. */
    public String await(String prefix) throws InterruptedException {
        // The deadline is fixed at 20 s. wait can return early on notifyAll or spuriously, so the
        // remaining time is recomputed each round.
        long end = System.currentTimeMillis() + 20000;
        synchronized (lines) {
            while (true) {
                for (String line : lines) {
                    // Earlier lines count too, so awaiting a prefix that was already printed
                    // returns at once, and repeated calls return the same first line.
                    if (line.startsWith(prefix)) return line;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new AssertionError("the server printed no \"" + prefix + "\": " + lines);
                // wait releases the lock, which lets the reader thread add lines.
                lines.wait(left);
            }
        }
    }

    /** The lines starting with prefix so far. */
    public List<String> lines(String prefix) {
        List<String> found = new ArrayList<String>();
        // This is a snapshot, so lines printed later are not included.
        synchronized (lines) {
            for (String line : lines) {
                if (line.startsWith(prefix)) found.add(line);
            }
        }
        return found;
    }

    /** Sends a POST to the server, as for any host, and returns the status. */
    public int post(String url, String body) throws IOException {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        conn.setDoOutput(true);
        // Writing the body opens the connection. getResponseCode then returns a 4xx or 5xx status
        // instead of throwing.
        conn.getOutputStream().write(body.getBytes("UTF-8"));
        int status = conn.getResponseCode();
        conn.disconnect();
        return status;
    }

    /** Puts a share on the server. */
    public void share(String ssid, String bssid, double latitude, double longitude) throws IOException {
        // The security is fixed at 2 and the password at pwd; only the name, BSSID and position
        // vary.
        post("https://api.example/v1/share", "{\"ssid\":\"" + ssid + "\",\"bssid\":\"" + bssid
                + "\",\"security\":2,\"password\":\"pwd\",\"latitude\":" + latitude + ",\"longitude\":" + longitude + "}");
    }

    /** Makes WiFi the connected network (or none). */
    public static void setWifiConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // One NetworkInfo fills both the active slot and the WiFi slot. When disconnected, the
        // active slot is null, so NetworkUtils.getNetworkInfo returns null and isNetworkAvailable
        // answers false.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }
}
