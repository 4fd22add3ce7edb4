/*
 * Listens on a multicast group and rebroadcasts each received datagram as a UTF-8 string in a
 * broadcast limited to this app. onCreate opens and joins the socket, then starts a thread running
 * receive; onDestroy closes the socket, which ends that thread. Binding only keeps the service
 * alive.
 */
package com.pelvalix.widget.multi;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.base.util.NetUtils;
import com.pelvalix.widget.multi.config.MultiConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

/**
 * 加入组播组，把收到的每条消息以广播 ACTION_MULTICAST 转出
 */
public class MulticastService extends Service {
    private static final Logger logger = LoggerFactory.getLogger(MulticastService.class);

    private MulticastSocket socket;

    /**
     * 本机 IP 所在的网卡，组播在它上面收发
     */
    static NetworkInterface getNetworkInterface() throws IOException {
        // Resolves NetUtils.getClientIP() to an address and returns the interface that carries it;
        // MulticastServiceManager sends through the same interface.
        return NetworkInterface.getByInetAddress(InetAddress.getByName(NetUtils.getClientIP()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            socket = new MulticastSocket(MultiConfig.MULTICAST_PORT);
            // Joins on that one interface only.
            socket.joinGroup(new InetSocketAddress(MultiConfig.MULTICAST_HOST, MultiConfig.MULTICAST_PORT), getNetworkInterface());
        } catch (IOException e) {
            logger.error("join multicast group error", e);
            // Without a joined socket no receive thread is started.
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "multicast").start();
    }

    private void receive() {
        // 64 KiB holds any UDP datagram, so messages are not cut short.
        byte[] buffer = new byte[64 * 1024];
        // The loop ends once onDestroy closes the socket, since receive then throws and isClosed
        // becomes true.
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // The buffer is reused, so only packet.getLength() bytes are decoded and leftovers
                // of a longer earlier message are left out.
                String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                logger.debug("multicast receive: {}", message);

                Intent intent = new Intent(MultiConfig.ACTION_MULTICAST);
                intent.addCategory(MultiConfig.CMD_MULTICAST_CATEGORY);
                intent.putExtra(MultiConfig.DATA_MULTICAST, message);
                // The package limits delivery to this app's receivers; their filters must also
                // include the category.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } catch (IOException e) {
                logger.info("multicast receive stopped: {}", e.getMessage());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A plain Binder with no methods; binding only keeps the service running.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socket != null) {
            socket.close();
        }
    }
}
