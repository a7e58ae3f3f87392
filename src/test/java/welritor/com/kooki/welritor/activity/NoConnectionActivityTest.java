package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.app;
import static welritor.com.kooki.welritor.TestBackend.setOnline;
import static welritor.com.kooki.welritor.TestBackend.storeCar;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.helper.WelriTor;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionActivityTest {

    /**
     * Local server socket; its port becomes the proxy address, and closing it in `restore` ends
     * the server thread.
     */
    private ServerSocket web;
    /**
     * Volatile because the test thread writes it while the server thread reads it for each
     * response.
     */
    private volatile int status;
    /**
     * Default selector saved in setup so `restore` can put it back, keeping later tests from
     * routing through a closed port.
     */
    private ProxySelector system;

    /** The reachability check asks www.google.com: here a local page answering `status` stands in for it. */
    @Before
    public void webThroughLocalProxy() throws IOException {
        // Port 0 lets the system choose any free port, so parallel or repeated runs do not
        // collide.
        web = new ServerSocket(0);
        Thread server = new Thread(() -> {
            while (!web.isClosed()) {
                try (Socket client = web.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    // Reads and discards the request line and headers up to the blank line that
                    // ends them, so the reply is written only after the whole request has arrived.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) ;
                    OutputStream out = client.getOutputStream();
                    // Status line carrying the current `status`, plus a two-byte body whose length
                    // matches Content-Length; `Connection: close` makes each request use a new
                    // connection.
                    out.write(("HTTP/1.1 " + status + " X\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException closed) {
                    // `accept` throws once `restore` closes the socket, which ends the loop and
                    // the thread.
                    return;
                }
            }
        });
        // A daemon thread cannot keep the JVM alive if a test ends without reaching `restore`.
        server.setDaemon(true);
        server.start();
        system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getHost().equals("www.google.com")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", web.getLocalPort())) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void restore() throws IOException {
        // Restored before the socket closes, so no new request is routed to a port that is about
        // to stop listening.
        ProxySelector.setDefault(system);
        web.close();
    }

    /** A request (here MapActivity's) that fails with no network opens the screen. */
    @Test
    public void unreachableServerWithoutNetwork_opensNoConnectionScreen() throws Exception {
        TestBackend.start();
        TestBackend.signIn("asha.rao@example.com", "Asha");
        storeCar("dev-101", "Red Swift");
        setOnline(false);
        // Nothing listens on port 1, so MapActivity's request fails while the device is offline.
        WelriTor.apiBaseUrl = "http://localhost:1";
        Robolectric.buildActivity(MapActivity.class).setup();
        // Holds the result across polls because `getNextStartedActivity` removes each intent it
        // returns; `|=` keeps the value true once the NoConnectionActivity intent has been seen,
        // even if later polls return null.
        final boolean[] opened = new boolean[1];
        assertTrue(TestBackend.idleUntil(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            return opened[0] |= next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(NoConnectionActivity.class.getName());
        }, 5000));
    }

    @Test
    public void retry_spinnerWhileChecking_serverErrorSaysSo_reachableClosesTheScreen() throws Exception {
        final NoConnectionActivity activity = Robolectric.buildActivity(NoConnectionActivity.class).setup().get();
        final View spinner = activity.findViewById(R.id.check_connection_progressbar);
        final TextView message = (TextView) activity.findViewById(R.id.retry_text);

        // A 500 reply counts as reachable but failing, so the screen must stay open and show the
        // server message.
        status = 500;
        activity.findViewById(R.id.retry_button).performClick();
        // Checked straight after the click: the spinner must show before the background check
        // finishes.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(TestBackend.runUntil(() -> spinner.getVisibility() == View.GONE, 100, 5000));
        assertEquals("The server could not be found try later", message.getText().toString());
        assertFalse(activity.isFinishing());

        // A 200 reply counts as connected, so the same retry button now closes the screen.
        status = 200;
        activity.findViewById(R.id.retry_button).performClick();
        assertTrue(TestBackend.runUntil(activity::isFinishing, 100, 5000));
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void backWithoutConnection_leavesTheApp() {
        NoConnectionActivity activity = Robolectric.buildActivity(NoConnectionActivity.class).setup().get();
        // Pressing back on this screen finishes it instead of returning to the screen that opened
        // it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
