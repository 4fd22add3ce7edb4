package com.pelvalix.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import com.pelvalix.manager.PptManager;
import com.pelvalix.remote.RemoteProcessManger;
import com.pelvalix.remote.RemoteWebActivity;
import com.pelvalix.util.ScreensaverUtils;
import com.pelvalix.widget.channel.component.DouYinComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayHelperTest {
    private X5WebView page;
    private ShadowApplication app;

    @Before
    public void setUp() {
        page = Page.controlPage();
        app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
    }

    private Intent play(String program) throws Exception {
        Page.call(page, "play.start", JsonParser.parseString(program));
        return app.getNextStartedActivity();
    }

    private static String app(String opts) {
        return "{programComponentList:[{type:'app',param:{opts:" + opts + "}}]}";
    }

    @Test
    public void appProgramOpensH5ScreenWithItsExtras() throws Exception {
        Intent online = play("{programType:'application',extendsData:{duration:30,type:'image',data:[{resourceLocalPath:'/s/1.png'}]},"
                + app("{type:'online',url:'http://10.9.0.2/h5',programId:'p1',resolution:1}").substring(1));
        assertEquals(RemoteWebActivity.class.getName(), online.getComponent().getClassName());
        assertEquals(Md5Utils.getMd5("http://10.9.0.2/h5"), online.getStringExtra("extra_app_id"));
        assertEquals("p1", online.getStringExtra("extra_program_id"));
        assertEquals("NONE", online.getStringExtra("extra_error_mode"));
        assertTrue(online.getBooleanExtra("extra_desktop_mode", false));
        ScreensaverUtils.Screensaver screensaver = online.getParcelableExtra("extra_screensaver");
        assertEquals(30, screensaver.getDuration());
        assertEquals("/s/1.png", screensaver.getResource().get(0));

        Intent offline = play(app("{type:'offline',url:'x',localPath:'/sd/app/a1',id:'a1',programId:'p2'}"));
        assertEquals("file:////sd/app/a1/index.html", offline.getStringExtra("extra_url"));
        assertEquals("a1", offline.getStringExtra("extra_app_id"));
        assertNull(offline.getParcelableExtra("extra_screensaver"));

        assertNull(play(app("{type:'online',url:'http://10.9.0.2/h5'}")));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void officeProgramCopiesTheFileOnceAndOpensItInTheOfficeApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "deck");
        FileIOUtils.writeFileFromString(source, "slides");
        String program = "{programComponentList:[{type:'office',param:{opts:{resourceLocalPath:'%s',speed:5,url:'http://10.9.0.2/deck.pptx'}}}]}";
        Intent open = play(String.format(program, source));
        assertEquals("slides", FileIOUtils.readFile2String(PathUtils.getExternalDocumentsPath() + "/deck.pptx"));
        assertEquals(PptManager.OFFICE_PACKAGE, open.getPackage());
        assertEquals("ReadOnly", open.getStringExtra("OpenMode"));
        assertEquals(5, open.getIntExtra("AutoPlayInternal", 0));

        source.delete();
        assertEquals(open.getData(), play(String.format(program, source)).getData());
        assertNull(play(String.format(program, source + "2")));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void marketingAndDouyinProgramsOpenTheirApps() throws Exception {
        assertNull(play("{programComponentList:[{type:'marketing'}]}"));
        assertEquals(1, ShadowToast.shownToastCount());

        Intent first = play("{programComponentList:[{type:'douyin',param:{res:[{id:'71',duration:10},{id:'72',duration:10}]}}]}");
        assertEquals(DouYinComponent.DOU_YIN_PACKAGE, first.getPackage());
        assertEquals("snssdk1128://aweme/detail/71", first.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("snssdk1128://aweme/detail/72", app.getNextStartedActivity().getDataString());
        // 下一个节目（这里是 thirdPartyApp，什么也不打开）的远程退出广播使抖音停止
        assertNull(play("{programComponentList:[{type:'thirdPartyApp'}]}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void startClosesMultiPlayAndEndClosesChannelAndOfficeApp() throws Exception {
        PackageInfo office = new PackageInfo();
        office.packageName = PptManager.OFFICE_PACKAGE;
        office.applicationInfo = new ApplicationInfo();
        office.applicationInfo.packageName = PptManager.OFFICE_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(office);
        Activity multi = Robolectric.buildActivity(MultiPlayActivity.class).setup().get();
        // 没有恰好一项时是频道节目
        Activity channel = Robolectric.buildActivity(ChannelActivity.class, play("{programComponentList:[]}")).setup().get();
        assertTrue(multi.isFinishing());
        assertTrue(PlayStatus.isProgramPlaying());

        app.clearBroadcastIntents();
        File suLog = new File(System.getenv("SU_LOG"));
        suLog.delete();
        Page.call(page, "play.end", null);
        assertFalse(PlayStatus.isProgramPlaying());
        assertTrue(channel.isFinishing());
        Intent exit = app.getBroadcastIntents().get(0);
        assertEquals("ACTION_MESSAGE_REMOTE", exit.getAction());
        assertEquals(RemoteProcessManger.MESSAGE_EXIT, exit.getIntExtra(RemoteProcessManger.MESSAGE, -1));
        assertEquals("am force-stop " + PptManager.OFFICE_PACKAGE + "\n", FileIOUtils.readFile2String(suLog));
    }
}
