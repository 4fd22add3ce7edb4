/*
 * PosterComponent2 writes its data to a file named after its id and serves that data and the id to
 * its page. It does this through the getAppId and poster.getData bridge calls. show() tells the
 * page through a script that mentions POSTER_SHOW_NOTIFY.
 */
package com.pelvalix.widget.channel.component.poster;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.pelvalix.Page;
import com.pelvalix.constant.PathConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PosterComponent2Test {

    @Test
    public void dataIsWrittenOnceAndReadBackByThePage() throws Exception {
        PosterComponent2 poster = new PosterComponent2(Robolectric.buildActivity(Activity.class).setup().get());
        // The id must be set before saving, because it forms the data file name poster_<id>.data.
        poster.setId("p7");
        poster.saveData("first");
        // A second save does not replace existing data: the file still holds "first".
        poster.saveData("second");
        assertEquals("first", FileIOUtils.readFile2String(PathConstants.PATH_POSTER_DATA + "poster_p7.data"));

        // 页面 poster.html 的两次调用
        assertTrue(ResourceUtils.readAssets2String("poster/poster.html").contains("bridge.call('poster.getData')"));
        assertEquals("p7", Page.call(poster, "getAppId", null).getAsJsonObject("data").get("id").getAsString());
        // The page reads back what the first save wrote, wrapped as data.data.
        assertEquals("first", Page.call(poster, "poster.getData", null).getAsJsonObject("data").get("data").getAsString());

        poster.show();
        // The show script is evaluated only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((WebView) poster.getView()).getLastEvaluatedJavascript().contains("POSTER_SHOW_NOTIFY"));
    }
}
