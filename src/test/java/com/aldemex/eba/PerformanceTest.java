/*
 * Logs in, opens the performance tile and checks that the web screen loads this user's page from
 * the local test server. It then stops the server and checks that a second visit shows empty
 * content instead of a URL. Loading happens off the main thread, so each step polls with waitFor
 * instead of asserting at once. The second wait reads the protocol manager's thread pool, so the
 * final assertions run only after the failed request has run its course.
 */
package com.aldemex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.aldemex.eba.PersonalCenter.Web;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.utils.ProtocolManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

public class PerformanceTest extends AppTestBase {

    @Test
    public void tileLoadsTheUsersPerformancePage() throws Exception {
        EbaMainActivity main = login("zhangsan", "123456");
        click(main, R.id.performance_report);
        final WebView web = (WebView) next(main, Web.class).findViewById(R.id.testweb);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(web).getLastLoadedUrl();
        // The query carries the logged-in user's id, which proves the page is fetched per user
        // rather than from a fixed address.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/perf?userid=u-1", url);
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // response body as one token.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("张三") && page.contains("<td>1</td><td>1</td>"));

        // With the server down the request fails, and the screen is then expected to load empty
        // data rather than a URL.
        server.stop();
        click(main, R.id.performance_report);
        WebView blank = (WebView) next(main, Web.class).findViewById(R.id.testweb);
        // The pool is a private field, hence reflection. An active count of zero means the failed
        // request has finished before the blank screen is checked.
        final ThreadPoolExecutor pool = ReflectionHelpers.getField(ProtocolManager.getProtocolManager(), "threadPool");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pool.getActiveCount() == 0;
            }
        });
        assertNull(shadowOf(blank).getLastLoadedUrl());
        // The empty string comes from the screen's failure path, loaded as data with a base URL.
        assertEquals("", shadowOf(blank).getLastLoadDataWithBaseURL().data);
    }
}
