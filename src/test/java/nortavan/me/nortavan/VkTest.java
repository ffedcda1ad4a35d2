/*
 * Each test runs VkStub's local HTTP server over a temporary folder holding two tracks and points
 * MainActivity's VK and address URLs at it. Without a saved session the VK item opens
 * Authorization; finishing the /audio page there saves the cookie and loads the list. With a
 * session file already in place the list loads with no login. assertListed checks what both paths
 * must show.
 */
package nortavan.me.nortavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import nortavan.me.nortavan.vk.Authorization;
import vkstub.VkStub;

public class VkTest extends AppTest {
    HttpServer stub;

    @Before
    public void startStub() throws Exception {
        File folder = Files.createTempDirectory("vk").toFile();
        Files.write(new File(folder, "one.mp3").toPath(), new byte[]{1});
        Files.write(new File(folder, "two.mp3").toPath(), new byte[]{2});
        // Lengths in tracks.tsv are seconds: 185 is 03:05 and 65 is 01:05.
        Files.write(new File(folder, "tracks.tsv").toPath(), "one.mp3\tFirst song\t185\ntwo.mp3\tSecond\t65\n".getBytes());
        // Port 0 lets the system choose a free port, read back through getAddress.
        stub = VkStub.start(0, folder);
        MainActivity.vkUrl = "http://127.0.0.1:" + stub.getAddress().getPort();
        MainActivity.ipUrl = MainActivity.vkUrl + "/ip";
    }

    @After
    public void stopStub() {
        stub.stop(0);
    }

    void assertListed() {
        waitFor(() -> list().getAdapter().getCount() == 2);
        assertEquals("First song", text(row(0), R.id.audio_title));
        assertEquals("03:05", text(row(0), R.id.time));
        assertEquals("01:05", text(row(1), R.id.time));
        // The server builds stream addresses from the request's Host, so they start with vkUrl.
        assertEquals(MainActivity.vkUrl + "/stream/one.mp3", MainActivity.numAudio(0));
    }

    @Test
    public void withoutSessionLoginSavesItAndListLoads() throws Exception {
        start();
        navigate(R.id.vk);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        File session = new File(MainActivity.fileDir, "127.0.0.1");
        assertEquals(session.getPath(), login.getStringExtra("dir"));

        Authorization authorization = Robolectric.buildActivity(Authorization.class, login).setup().get();
        WebView web = authorization.findViewById(R.id.webView);
        assertEquals(MainActivity.vkUrl + "/login?role=fast&to=YXVkaW8-&s=0", shadowOf(web).getLastLoadedUrl());
        // Sets the cookie a real login would leave, then reports the /audio page as loaded.
        CookieManager.getInstance().setCookie(MainActivity.vkUrl, "remixsid=abc");
        shadowOf(web).getWebViewClient().onPageFinished(web, MainActivity.vkUrl + "/audio");
        assertTrue(authorization.isFinishing());
        // The session file holds exactly the cookie string, which VK sends as its Cookie header.
        assertEquals("remixsid=abc", new String(Files.readAllBytes(session.toPath())));
        assertListed();
    }

    @Test
    public void withSavedSessionListLoadsDirectly() throws Exception {
        start();
        Files.write(new File(MainActivity.fileDir, "127.0.0.1").toPath(), "remixsid=abc".getBytes());
        navigate(R.id.vk);
        assertListed();
        // A saved session means no login screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
