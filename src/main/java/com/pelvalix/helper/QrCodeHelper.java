/*
 * Generates a QR code image for each JSON entry (id, width, url, tag, optional logo). Each image
 * is saved as a PNG under PATH_CODE, named by the MD5 of url plus id, and recorded through
 * ResourceHelper. The method then answers with {"list": [...]} built from the stored records.
 * getQrCodePath looks records up by that same digest, so it only finds entries already generated
 * by this or an earlier call.
 */
package com.pelvalix.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.base.util.Md5Utils;
import com.base.util.QRCodeEncoder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvalix.constant.PathConstants;
import com.pelvalix.entity.Resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class QrCodeHelper {

    private ResourceHelper resourceHelper = new ResourceHelper();

    public JsonObject generateQrCode(JsonArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            String id = jsonObject.get("id").getAsString();
            int width = jsonObject.get("width").getAsInt();
            String url = jsonObject.get("url").getAsString();
            String tag = jsonObject.get("tag").getAsString();
            String logo = null;
            Bitmap logoBitmap = null;
            if (jsonObject.has("logo")) {
                logo = jsonObject.get("logo").getAsString();
                // The logo path is taken relative to PATH_ROOT; when the file cannot be decoded,
                // logoBitmap stays null.
                logoBitmap = BitmapFactory.decodeFile(PathConstants.PATH_ROOT + logo);
            }
            Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(url, width, Color.BLACK, logoBitmap);
            String md5 = Md5Utils.getMd5(url + id);

            File dir = new File(PathConstants.PATH_CODE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String path = PathConstants.PATH_CODE + md5;
            // file.length() is only read after saveBitmap has written the file, so the recorded
            // size matches what was saved; it is 0 if nothing was written.
            File file = new File(path);
            saveBitmap(bitmap, path);

            Resource resource = new Resource(null, md5, path, 0, new Date(), tag, file.length(), true);
            resourceHelper.saveOrUpdate(resource);
        }

        return getQrCodePath(jsonArray);
    }

    /**
     * Echoes each entry's id, url and tag, and adds the stored path found by findByUrl with the
     * url+id digest.
     */
    public JsonObject getQrCodePath(JsonArray jsonArray) {
        JsonObject jsonObject = new JsonObject();
        JsonArray list = new JsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject o = new JsonObject();
            String id = jsonArray.get(i).getAsJsonObject().get("id").getAsString();
            String url = jsonArray.get(i).getAsJsonObject().get("url").getAsString();
            String tag = jsonArray.get(i).getAsJsonObject().get("tag").getAsString();

            o.addProperty("id", id);
            o.addProperty("url", url);
            o.addProperty("tag", tag);
            String md5 = Md5Utils.getMd5(url + id);
            Resource resource = resourceHelper.findByUrl(md5);
            o.addProperty("path", resource.getPath());
            list.add(o);
        }
        jsonObject.add("list", list);
        return jsonObject;
    }


    /**
     * PNG compression is lossless, so the quality value of 100 has no effect. Errors are only
     * printed, and the caller still records the resource afterwards.
     */
    private void saveBitmap(Bitmap bitmap, String filePath) {
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); // 将 Bitmap 压缩并写入文件
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
