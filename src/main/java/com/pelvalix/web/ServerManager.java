/*
 * Runs a NanoHTTPD server on a fixed port that serves static files, from a downloaded web folder
 * when its index file exists and otherwise from the app's assets. startServer and stopServer share
 * mServer, and startServer stops any running server first so calling it again restarts.
 */
package com.pelvalix.web;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.pelvalix.constant.PathConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本机 Web 服务：在 38251 端口提供控制页面所在的目录，"/" 即 index.html。
 * 有下载的控制页面时用它的目录，否则用 assets 中自带的 web 目录
 */
public class ServerManager {
    private static final Logger logger = LoggerFactory.getLogger(ServerManager.class);
    /**
     * Fixed port; a second server on it fails to bind.
     */
    public static final int PORT = 38251;
    private static final String ASSETS_WEB = "web";

    private final Context mContext;
    private WebServer mServer;

    public ServerManager(Context context) {
        mContext = context;
    }

    public void startServer() {
        stopServer();
        mServer = new WebServer();
        try {
            // start binds the port and serves on NanoHTTPD's own threads; a bind failure such as a
            // port in use is only logged, leaving mServer set but not running.
            mServer.start();
            logger.info("web server started on {}", PORT);
        } catch (IOException e) {
            logger.error("startServer", e);
        }
    }

    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }
    }

    private class WebServer extends NanoHTTPD {

        WebServer() {
            super(PORT);
        }

        @Override
        public Response serve(IHTTPSession session) {
            String uri = session.getUri();
            if (uri == null || uri.endsWith("/")) {
                // For example "/" becomes "/index.html" and "/docs/" becomes "/docs/index.html".
                uri = (uri == null ? "/" : uri) + "index.html";
            }
            // Any path containing ".." gets 403 before files or assets are touched.
            if (uri.contains("..")) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
            }
            try {
                InputStream in;
                // Checked on every request, so a downloaded index that appears later is used
                // without restarting the server.
                if (FileUtils.isFileExists(PathConstants.PATH_INDEX_FILE)) {
                    // substring(1) drops the leading slash so the path resolves under PATH_WEB.
                    File file = new File(PathConstants.PATH_WEB, uri.substring(1));
                    // Directories and missing files both give 404.
                    if (!file.isFile()) {
                        return notFound();
                    }
                    in = new FileInputStream(file);
                } else {
                    in = mContext.getAssets().open(ASSETS_WEB + uri);
                }
                // Chunked because the stream length is not known; the MIME type comes from the
                // file extension, such as ".js".
                return newChunkedResponse(Response.Status.OK, getMimeTypeForFile(uri), in);
            } catch (IOException e) {
                // Also covers an asset that does not exist, since assets.open throws IOException
                // for it.
                return notFound();
            }
        }

        private Response notFound() {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }
}
