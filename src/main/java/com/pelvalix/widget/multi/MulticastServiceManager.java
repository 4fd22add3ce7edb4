/*
 * Binds to MulticastService so it keeps receiving, and sends messages to the same multicast group
 * and port. connectService stores the connection that disconnectService later unbinds; send works
 * with or without a binding.
 */
package com.pelvalix.widget.multi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.blankj.utilcode.util.ThreadUtils;
import com.pelvalix.widget.multi.config.MultiConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;

/**
 * 组播服务：connectService 绑定收组播的 MulticastService，send 发消息到组播组
 */
public class MulticastServiceManager {
    private static final Logger logger = LoggerFactory.getLogger(MulticastServiceManager.class);

    private final Context context;
    private ServiceConnection connection;

    public MulticastServiceManager(Context context) {
        // Keeps the application context, so the binding is tied to the app rather than to the
        // caller's activity.
        this.context = context.getApplicationContext();
    }

    /**
     * @param connection 绑定结果的回调，可为 null
     */
    public void connectService(ServiceConnection connection) {
        // A logging connection stands in when null, since bindService needs a connection and
        // unbindService needs the same one.
        this.connection = connection != null ? connection : new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logger.info("multicast service connected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logger.info("multicast service disconnected");
            }
        };
        // BIND_AUTO_CREATE starts the service if needed, which runs its onCreate and joins the
        // group.
        context.bindService(new Intent(context, MulticastService.class), this.connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 在单线程中依次发送，不阻塞调用者
     */
    public void send(final String message) {
        // The single pool runs tasks one at a time in submission order, so messages leave in the
        // order send was called.
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                // A new unbound socket for each message, closed after sending by
                // try-with-resources; its default TTL of 1 keeps packets on the local network.
                try (MulticastSocket socket = new MulticastSocket()) {
                    // The same interface the receiving service joined on.
                    socket.setNetworkInterface(MulticastService.getNetworkInterface());
                    byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(bytes, bytes.length,
                            InetAddress.getByName(MultiConfig.MULTICAST_HOST), MultiConfig.MULTICAST_PORT));
                    logger.debug("multicast send: {}", message);
                } catch (IOException e) {
                    // Failures are only logged; the caller is not told.
                    logger.error("multicast send error", e);
                }
            }
        });
    }

    public void disconnectService() {
        if (connection != null) {
            context.unbindService(connection);
            // Cleared so a second call does not unbind again.
            connection = null;
        }
    }
}
