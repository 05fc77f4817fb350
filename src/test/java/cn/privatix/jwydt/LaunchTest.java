/*
 * Starts the splash activity in three ways. Without an appid it starts MainActivity and finishes
 * at once. With an appid and a stored share_ip it loads an ad into its WebView and reports the
 * show and the click, and the skip button opens MainActivity. When the ad request gets no reply it
 * still ends in MainActivity.
 */
package cn.privatix.jwydt;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends Host {

    @Test
    public void launchWithoutAppidOpensMainAtOnce() {
        AdniallSlashActivity splash = Robolectric.buildActivity(AdniallSlashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private AdniallSlashActivity splash() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("share_ip", " 10.0.0.1 ").commit();
        Intent intent = new Intent(app, AdniallSlashActivity.class).putExtra("appid", "STARTADID0002");
        return Robolectric.buildActivity(AdniallSlashActivity.class, intent).setup().get();
    }

    @Test
    public void splashShowsTheAdReportsItAndSkips() throws Exception {
        AdniallSlashActivity splash = splash();
        View skip = splash.findViewById(R.id.jump_textview);
        waitFor(() -> skip.getVisibility() == View.VISIBLE && StandIn.asked("/track/show"));
        WebView web = splash.findViewById(R.id.webView1);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<a href"));
        assertTrue(StandIn.asked("adtype=2") && StandIn.asked("ip=10.0.0.1&"));

        // Calling the WebView client directly acts as a tap on the ad link: it starts a view
        // intent and reports a click.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app-test.adinall.com/landing");
        assertEquals(Intent.ACTION_VIEW, next(splash).getAction());
        waitFor(() -> StandIn.asked("/track/click"));

        skip.performClick();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        waitForQuiet(); // the 5 s timer ends without a second start
        assertNull(next(splash));
    }

    @Test
    public void splashWithoutAReplyOpensMain() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // With http.proxyPort set to 1 the ad request gets no reply; the splash still finishes and
        // opens MainActivity, and the port is restored afterwards.
        System.setProperty("http.proxyPort", "1");
        try {
            AdniallSlashActivity splash = splash();
            waitFor(splash::isFinishing);
            assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
