/*
 * Picks this device's entry from a JSON command and opens MultiPlayActivity on the file already
 * downloaded for that entry's URL.
 */
package com.pelvalix.widget.channel.component.sync;

import android.content.Context;
import android.content.Intent;

import com.base.util.Md5Utils;
import com.blankj.utilcode.util.FileUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalix.activity.MultiPlayActivity;
import com.pelvalix.activity.PlayerActivity;
import com.pelvalix.constant.PathConstants;
import com.pelvalix.util.SPUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 子屏播放
 */
public class MultiUtils {
    private static final Logger logger = LoggerFactory.getLogger(MultiUtils.class);

    /**
     * 在命令的 data 中找到本机的一项，播放 DOWNLOAD 为它的 url 下载好的文件
     */
    public static void play(Context context, String data) {
        // data must be a JSON array of objects with "id" and "url" strings; other shapes make Gson
        // throw and nothing is played.
        for (JsonElement element : JsonParser.parseString(data).getAsJsonArray()) {
            JsonObject object = element.getAsJsonObject();
            // Entries whose id differs from this device's terminal code are skipped; only the
            // first match is used.
            if (!SPUtils.getTerminalCode().equals(object.get("id").getAsString())) {
                continue;
            }
            // A downloaded file is named by the MD5 of its URL inside PATH_DOWNLOAD.
            String path = PathConstants.PATH_DOWNLOAD + Md5Utils.getMd5(object.get("url").getAsString());
            if (!FileUtils.isFileExists(path)) {
                logger.warn("multi play, not downloaded: {}", path);
                // Returns without playing and without trying later entries.
                return;
            }
            logger.info("multi play: {}", path);
            Intent intent = new Intent(context, MultiPlayActivity.class);
            intent.putExtra(PlayerActivity.EXTRA_PATH, path);
            // NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes activities
            // above an existing MultiPlayActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
    }
}
