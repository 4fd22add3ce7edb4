/*
 * Checks that every configured address accepts a TCP connection, either once through isAvailable
 * with the result on the main thread, or repeatedly through startCheck on its own scheduled
 * thread. Both paths go through check, which stops at the first address that fails. startCheck and
 * stopCheck share mExecutor, and startCheck stops any previous schedule before making a new one.
 */
package com.pelvalix.util;

import android.net.Uri;

import com.blankj.utilcode.util.ThreadUtils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络检测：地址（"host"、"host:port" 或 URL）都能连上端口（默认 80，https 为 443）才算可用
 */
public class NetworkCheckUtils {
    private static final Logger logger = LoggerFactory.getLogger(NetworkCheckUtils.class);
    /**
     * Connect timeout in milliseconds, applied to each address separately.
     */
    private static final int TIMEOUT = 3000;

    public interface Callback {
        void onResult(boolean isAvailable);
    }

    private final List<String> addressList;
    private final int interval;
    private ScheduledExecutorService mExecutor;

    /**
     * @param interval 检测间隔，秒
     */
    public NetworkCheckUtils(List<String> addressList, int interval) {
        this.addressList = addressList;
        // Clamped so 0 or a negative value becomes 1 second; scheduleWithFixedDelay rejects a
        // delay of zero or less.
        this.interval = Math.max(interval, 1);
    }

    /**
     * 每隔 interval 秒检测一次，结果在后台线程回调
     */
    public void startCheck(final Callback callback) {
        stopCheck();
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        // The first check runs after one interval, not at once. With a fixed delay the next run
        // starts interval seconds after the previous one ends, so a slow check (up to 3 s per
        // address) never overlaps the next.
        mExecutor.scheduleWithFixedDelay(() -> callback.onResult(check(addressList)),
                interval, interval, TimeUnit.SECONDS);
    }

    public void stopCheck() {
        if (mExecutor != null) {
            // Cancels the pending run; a fresh executor is made on the next startCheck.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    /**
     * 检测一次，结果在主线程回调；没有地址时直接可用
     */
    public static void isAvailable(final List<String> addressList, final Callback callback) {
        if (addressList == null || addressList.isEmpty()) {
            // Called at once on the caller's thread, not through the IO pool.
            callback.onResult(true);
            return;
        }
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return check(addressList);
            }

            @Override
            public void onSuccess(Boolean result) {
                callback.onResult(result);
            }
        });
    }

    private static boolean check(List<String> addressList) {
        for (String address : addressList) {
            // Fails fast: with three addresses where the first is down, only one connect is tried.
            if (!isReachable(address)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isReachable(String address) {
        final Uri uri = Uri.parse(address.contains("://") ? address : "http://" + address);
        final int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT);
            return true;
        } catch (Exception e) {
            logger.warn("address {} unreachable: {}", address, e.toString());
            return false;
        }
    }
}
