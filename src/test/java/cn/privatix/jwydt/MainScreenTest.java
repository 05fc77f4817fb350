/*
 * Checks the main screen. The footer tabs each show one fragment by tag, and a back press shows a
 * toast. Channel info and ad slots are stored after launch. A stored channel row with version code
 * 2 brings up a dialog whose positive button downloads update.apk and starts the package
 * installer.
 */
package cn.privatix.jwydt;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

import cn.privatix.jwydt.ad.AdUtils;
import cn.privatix.jwydt.bean.ChannelBean;
import cn.privatix.jwydt.sqlite.ChannelDBManager;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends Host {

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A fragment counts as shown only if it exists under that tag and is visible.
     */
    private static boolean shown(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    @Test
    public void footerTabsSwitchAndBackAsksTwice() {
        MainActivity main = main();
        assertTrue(shown(main, "HomeFragment"));
        assertTrue(main.findViewById(R.id.footer_index_textview).isSelected());

        // Each footer click hides the previous fragment, shows its own and selects its footer
        // views.
        click(main.findViewById(R.id.footer_recommend_linearlayout));
        assertTrue(shown(main, "RecommendFragment") && !shown(main, "HomeFragment"));
        click(main.findViewById(R.id.footer_bifen_linearlayout));
        assertTrue(shown(main, "SearchFragment") && !shown(main, "RecommendFragment"));
        assertTrue(main.findViewById(R.id.footer_bifen_imageview).isSelected());
        click(main.findViewById(R.id.footer_index_linearlayout));
        assertTrue(shown(main, "HomeFragment") && !shown(main, "SearchFragment"));

        // The first back press shows the toast instead of leaving; the trailing space is part of
        // the text.
        main.onBackPressed();
        assertEquals("再按一次退出程序 ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelInfoIsStoredWithItsAdSlots() throws Exception {
        main();
        ChannelDBManager channels = new ChannelDBManager(app);
        // Channel info arrives in the background after launch, so the test waits for both the row
        // and the start ad slot.
        waitFor(() -> channels.getOne() != null && AdUtils.ad_check(app, "start") != null);
        ChannelBean bean = channels.getOne();
        assertEquals(2, bean.getVersionCode());
        assertEquals(StandIn.url("app.apk"), bean.getDownloadUrl());
        assertTrue(bean.getAdview().contains("INFOADID0001"));
        assertEquals("INFOADID0001,,,,infosecret0001", AdUtils.ad_check(app, "info").getKey());
        assertEquals("adinall", AdUtils.ad_check(app, "info").getUnion());
    }

    @Test
    public void newVersionDownloadsAndOpensTheInstaller() throws Exception {
        // A channel row with version code 2 and a download URL is stored before launch, so the
        // activity offers the update at once.
        ChannelBean bean = new ChannelBean();
        bean.setVersionCode(2);
        bean.setDownloadUrl(StandIn.url("app.apk"));
        bean.setInputtime(new Date().getTime());
        new ChannelDBManager(app).addSafity(bean);
        MainActivity main = main();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = next(main)) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The download lands in the app's files directory as update.apk, 512 bytes long.
        assertEquals(512, new File(app.getFilesDir(), "update.apk").length());
    }
}
