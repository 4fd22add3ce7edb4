/*
 * Checks how play.start turns a program's component list into an app launch, and how play.end
 * tears programs down. play clears the recorded starts, calls the page bridge and returns the
 * first start, or null if nothing opened. app() builds a program with one app component and the
 * given options. Cases cover online and offline web apps, office documents, a marketing type that
 * opens nothing, a timed series of video ids in an outside app, and channel programs and closing
 * them.
 */
package com.pelvalix.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.base.util.Md5Utils;
import com.base.view.web.X5WebView;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonParser;
import com.pelvalix.Page;
import com.pelvalix.activity.ChannelActivity;
import com.pelvalix.activity.MultiPlayActivity;
import com.pelvalix.common.PlayStatus;
import com.pelvalix.remote.RemoteWebActivity;
import com.pelvalix.util.ScreensaverUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayHelperTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own control page.
     */
    private final X5WebView page = Page.controlPage();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    private Intent play(String program) throws Exception {
        // Cleared first, so a null return means this call started nothing.
        app.clearNextStartedActivities();
        Page.call(page, "play.start", JsonParser.parseString(program));
        return app.getNextStartedActivity();
    }

    private static String app(String opts) {
        // Ends with the closing brace only; callers supply the opening { and any other fields.
        return "programComponentList:[{type:'app',param:{opts:" + opts + "}}]}";
    }

    @Test
    public void appProgramOpensH5ScreenWithItsExtras() throws Exception {
        // With resolution 1 the web screen opens in desktop mode; the app id is the URL's MD5, and
        // extendsData becomes a screensaver whose first resource is the image path.
        Intent online = play("{programType:'application',extendsData:{duration:30,type:'image',data:[{resourceLocalPath:'/s/1.png'}]},"
                + app("{type:'online',url:'http://10.9.0.2/h5',programId:'p1',resolution:1}"));
        assertEquals(RemoteWebActivity.class.getName(), online.getComponent().getClassName());
        assertEquals(Md5Utils.getMd5("http://10.9.0.2/h5"), online.getStringExtra("extra_app_id"));
        assertTrue(online.getBooleanExtra("extra_desktop_mode", false));
        ScreensaverUtils.Screensaver screensaver = online.getParcelableExtra("extra_screensaver");
        assertEquals("/s/1.png", screensaver.getResource().get(0));

        Intent offline = play("{" + app("{type:'offline',url:'x',localPath:'/sd/a1',id:'a1',programId:'p2'}"));
        // The offline app loads index.html from localPath through a file URL and uses id as the
        // app id.
        assertEquals("file:////sd/a1/index.html", offline.getStringExtra("extra_url"));
        assertEquals("a1", offline.getStringExtra("extra_app_id"));

        // Without the programId and resolution of the first case, nothing opens and exactly one
        // toast is shown.
        assertNull(play("{" + app("{type:'online',url:'http://10.9.0.2/h5'}")));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void officeProgramCopiesTheFileOnceAndOpensItInTheOfficeApp() throws Exception {
        // External storage must be mounted for the copy into the documents folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "deck");
        FileIOUtils.writeFileFromString(source, "slides");
        String program = "{programComponentList:[{type:'office',param:{opts:{resourceLocalPath:'%s',speed:5,url:'http://10.9.0.2/d.pptx'}}}]}";
        // deck is copied as deck.pptx, taking the extension from url, and the intent targets the
        // office package with speed 5 as AutoPlayInternal.
        Intent open = play(String.format(program, source));
        assertEquals("slides", FileIOUtils.readFile2String(PathUtils.getExternalDocumentsPath() + "/deck.pptx"));
        assertEquals("com.kingsoft.moffice_pro", open.getPackage());
        assertEquals(5, open.getIntExtra("AutoPlayInternal", 0));

        // With the source deleted, the copy already made opens the same document; a different
        // missing file gives null and one toast.
        source.delete();
        assertEquals(open.getData(), play(String.format(program, source)).getData());
        assertNull(play(String.format(program, source + "2")));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void marketingAndDouyinProgramsOpenTheirApps() throws Exception {
        // marketing opens nothing and shows a toast.
        assertNull(play("{programComponentList:[{type:'marketing'}]}"));
        assertEquals(1, ShadowToast.shownToastCount());

        // The first id opens at once as a deep link into the app's package; after its 10-second
        // duration the second id opens.
        Intent first = play("{programComponentList:[{type:'douyin',param:{res:[{id:'71',duration:10},{id:'72',duration:10}]}}]}");
        assertEquals("com.ss.android.ugc.aweme", first.getPackage());
        assertEquals("snssdk1128://aweme/detail/71", first.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("snssdk1128://aweme/detail/72", app.getNextStartedActivity().getDataString());
        // 下一个节目（thirdPartyApp 什么也不打开）的远程退出广播使抖音停止
        assertNull(play("{programComponentList:[{type:'thirdPartyApp'}]}"));
        // Thirty more seconds pass with no further start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void startClosesMultiPlayAndEndClosesChannelAndOfficeApp() throws Exception {
        // Installed so that play.end has this office package to stop.
        PackageInfo office = new PackageInfo();
        office.packageName = "com.kingsoft.moffice_pro";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(office);
        // Opened before the program starts; starting a program must finish it.
        Activity multi = Robolectric.buildActivity(MultiPlayActivity.class).setup().get();
        // 不是恰好一项时是频道节目
        Activity channel = Robolectric.buildActivity(ChannelActivity.class, play("{programComponentList:[]}")).setup().get();
        assertTrue(multi.isFinishing());

        // Broadcasts and the su log are cleared so that only what play.end produces is checked.
        app.clearBroadcastIntents();
        File suLog = new File(System.getenv("SU_LOG"));
        suLog.delete();
        Page.call(page, "play.end", null);
        assertFalse(PlayStatus.isProgramPlaying());
        assertTrue(channel.isFinishing());
        // The first broadcast is the remote message action with message 0.
        Intent exit = app.getBroadcastIntents().get(0);
        assertEquals("ACTION_MESSAGE_REMOTE", exit.getAction());
        assertEquals(0, exit.getIntExtra("message", -1));
        // The office app is force-stopped through the root shell, as the su log shows.
        assertEquals("am force-stop com.kingsoft.moffice_pro\n", FileIOUtils.readFile2String(suLog));
    }
}
