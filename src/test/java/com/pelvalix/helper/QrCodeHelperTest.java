/*
 * Checks the page call that makes QR code images. For each request item it expects an image under
 * the code folder, named by the MD5 of the item's url followed by its id and decoded at the
 * requested width. It also expects a resource record under that MD5 that keeps the item's tag.
 * Asking for the paths afterwards with the same items must return exactly the same data.
 */
package com.pelvalix.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.base.util.Md5Utils;
import com.base.view.web.X5WebView;
import com.blankj.utilcode.util.ImageUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalix.Page;
import com.pelvalix.constant.PathConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QrCodeHelperTest {

    @Test
    public void eachCodeIsAPngNamedByUrlAndIdAndRecorded() throws Exception {
        // Writes a 20x20 bitmap to the root as logo.png, so the second item's logo entry names a
        // file that exists.
        ImageUtils.save(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), PathConstants.PATH_ROOT + "logo.png", Bitmap.CompressFormat.PNG);
        JsonArray codes = JsonParser.parseString("[{id:'1',width:200,url:'http://10.9.0.2/a',tag:'t1'},"
                + "{id:'2',width:120,url:'http://10.9.0.2/b',tag:'t2',logo:'logo.png'}]").getAsJsonArray();
        X5WebView page = Page.controlPage();
        JsonObject reply = Page.call(page, "qrCode.generateQrCode", codes).getAsJsonObject("data");

        for (int i = 0; i < codes.size(); i++) {
            JsonObject code = codes.get(i).getAsJsonObject();
            JsonObject item = reply.getAsJsonArray("list").get(i).getAsJsonObject();
            // For the first item this is the MD5 of its url with "1" appended; the reply lists
            // entries in request order.
            String md5 = Md5Utils.getMd5(code.get("url").getAsString() + code.get("id").getAsString());
            assertEquals(PathConstants.PATH_CODE + md5, item.get("path").getAsString());
            assertEquals(code.get("width").getAsInt(), BitmapFactory.decodeFile(item.get("path").getAsString()).getWidth());
            assertEquals(code.get("tag").getAsString(), new ResourceHelper().findByUrl(md5).getTag());
        }
        // Equal data from getQrCodePath shows that lookup builds the same names as generation did.
        assertEquals(reply, Page.call(page, "qrCode.getQrCodePath", codes).getAsJsonObject("data"));
    }
}
