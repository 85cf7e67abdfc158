/*
 * Checks VastParser against a small HTTP server bound to a free loopback port. One test serves a
 * wrapper whose VASTAdTagURI leads to an inline ad, and expects a result that carries the
 * wrapper's ad id together with the inline media file URI. The other test serves a wrapper that
 * names its own URL, and expects the callback to receive null. Each test creates the server,
 * registers its documents with serve, starts the server, then parses and pumps the Robolectric
 * main looper until the callback has answered. tearDown stops the server after each test.
 */
package com.dralavo.adv.vast20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralavo.adv.player.RequestMessenger;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.impl.client.BasicCookieStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {
    private HttpServer mServer;

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so each test's listening socket is closed before
        // the next test creates its own.
        mServer.stop(0);
    }

    @Test
    public void wrapperIsFollowedToTheInlineMediaFile() throws Exception {
        // Port 0 lets the system choose a free port, so base has to be built from the address the
        // server actually bound.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
        serve("/wrapper.xml", "<VAST version=\"2.0\"><Ad id=\"w\"><Wrapper><AdSystem>s</AdSystem>"
                + "<VASTAdTagURI>" + base + "/inline.xml</VASTAdTagURI><Creatives/></Wrapper></Ad></VAST>");
        // The media URI is padded with spaces inside MediaFile, and the assertion at the end
        // expects it without them.
        serve("/inline.xml", "<VAST version=\"2.0\"><Ad id=\"i\"><InLine><AdSystem>s</AdSystem>"
                + "<AdTitle>t</AdTitle><Creatives><Creative><Linear><Duration>00:00:10</Duration>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\""
                + " height=\"180\"> " + base + "/ad.mp4 </MediaFile></MediaFiles></Linear></Creative>"
                + "</Creatives></InLine></Ad></VAST>");
        mServer.start();

        AtomicReference<Vast> parsed = new AtomicReference<>();
        new VastParser(URI.create(base + "/wrapper.xml"), new RequestMessenger(new BasicCookieStore()))
                .parse(parsed::set);
        // Robolectric runs main-looper tasks only when the looper is idled, so this loop polls.
        // Each of up to 500 rounds sleeps 10 ms and then idles the looper, about 5 s in all, and
        // the loop stops as soon as the callback has set a value.
        for (int i = 0; i < 500 && parsed.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Vast vast = parsed.get();
        assertNotNull(vast);
        // The id comes from the outer Ad of the wrapper document, while the media file is reached
        // through getNestingInLine.
        assertEquals("w", vast.getAd().getId());
        assertEquals(base + "/ad.mp4", vast.getNestingInLine().getCreatives().get(0).getLinear()
                .getMediaFiles().get(0).getUri());
    }

    @Test
    public void aWrapperPointingBackToItselfIsReportedAsNoAd() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
        serve("/loop.xml", "<VAST version=\"2.0\"><Ad id=\"w\"><Wrapper><AdSystem>s</AdSystem>"
                + "<VASTAdTagURI>" + base + "/loop.xml</VASTAdTagURI><Creatives/></Wrapper></Ad></VAST>");
        mServer.start();

        AtomicBoolean reported = new AtomicBoolean();
        // reported becomes true only when the callback receives null, so a non-null Vast leaves it
        // false and the assertion fails after the polling runs out.
        new VastParser(URI.create(base + "/loop.xml"), new RequestMessenger(new BasicCookieStore()))
                .parse(vast -> reported.set(vast == null));
        for (int i = 0; i < 500 && !reported.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reported.get());
    }

    private void serve(String path, String body) {
        mServer.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Passing the exact byte count sends a fixed Content-Length response rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }
}
