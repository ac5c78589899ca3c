/*
 * Tests UploadLog.init end to end under Robolectric against two HTTP servers on loopback, one
 * answering 200 and one 503. Lines are stored through MsgOperation in the same preferences file
 * UploadLog reads. init then starts the sender thread, and the test joins that thread and reloads
 * the preferences to see which slot is left. It also checks getMacAddress against the Wi-Fi info
 * Robolectric reports, and SystemUtil's version code.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {
    /**
     * The server's handler thread adds to this list while the test thread reads it, hence a
     * copy-on-write list. Only the 200 server records bodies.
     */
    private final List<String> received = new CopyOnWriteArrayList<String>();
    private HttpServer accepting;
    private HttpServer refusing;
    private Application app;

    /** A stand-in BI server on loopback that answers every POST with the given status. */
    private HttpServer server(final int status) throws Exception {
        // Port 0 lets the system pick a free port, which url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clientBiLog", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                if (status == 200) {
                    // The whole form body is URL-decoded, so an entry reads as gameId=209&log=
                    // followed by the slot's lines joined with CRLF.
                    received.add(URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
                }
            }
            // A length of -1 sends the status with no body. The 503 server still reads and closes
            // the request body first.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/clientBiLog";
    }

    private SharedPreferences preferences() {
        return app.getSharedPreferences(UploadLog.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void store(String... lines) {
        // Writes through a separate MsgOperation on the same preferences, so the instance init
        // creates loads these lines.
        MsgOperation operation = new MsgOperation(preferences());
        operation.loadData();
        for (String line : lines) {
            operation.logMsg(line);
        }
    }

    private MsgInfo upload(String urlAddress, String fixedIpAddress) throws Exception {
        UploadLog.getInstance().init(app, "209", urlAddress, fixedIpAddress);
        // Waits up to 30 seconds for sendAll to finish before reading what is left. sender is
        // package-visible for this.
        UploadLog.getInstance().sender.join(30000);
        MsgOperation left = new MsgOperation(preferences());
        left.loadData();
        // null means every stored slot was sent and deleted.
        return left.getMsgInfo();
    }

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        accepting = server(200);
        refusing = server(503);
    }

    @After
    public void stopServers() {
        accepting.stop(0);
        refusing.stop(0);
    }

    @Test
    public void storedSlotsReachServerOrFallbackOrStay() throws Exception {
        store("a1", "a2", "a3", "a4", "a5");
        // Five lines make two slots at four lines a slot. Both reach the first address, so the
        // fallback is never tried.
        assertNull(upload(url(accepting), url(refusing)));
        assertEquals(List.of("gameId=209&log=a1\r\na2\r\na3\r\na4", "gameId=209&log=a5"), received);

        received.clear();
        store("b1");
        // The first address answers 503, so the fallback takes b1.
        assertNull(upload(url(refusing), url(accepting)));
        assertEquals(List.of("gameId=209&log=b1"), received);

        received.clear();
        store("c1");
        // Both addresses refuse, so sendAll stops and c1 stays stored for a later start.
        assertEquals("c1", upload(url(refusing), url(refusing)).getMsgVal());
        assertTrue(received.isEmpty());
    }

    @Test
    public void macAddressAndVersionCode() {
        // With empty addresses post returns false without connecting. Here init matters only for
        // setting the context that getMacAddress uses.
        UploadLog.getInstance().init(app, "209", "", "");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("0a:1b:2c:3d:4e:5f", UploadLog.getInstance().getMacAddress());

        // Expects the version code declared for the test build.
        assertEquals(3, SystemUtil.getAppVersionCode(app));
    }
}
