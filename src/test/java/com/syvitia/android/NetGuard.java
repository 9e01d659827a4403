package com.syvitia.android;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test-JVM guard (-Djava.security.manager=com.syvitia.android.NetGuard): refuses every DNS lookup and
 * connection that is not to loopback, and records the host, so third-party SDKs cannot reach the internet.
 */
public class NetGuard extends SecurityManager {
    public static final List<String> BLOCKED = new CopyOnWriteArrayList<>();

    @Override public void checkPermission(Permission perm) {}
    @Override public void checkPermission(Permission perm, Object context) {}
    @Override public void checkConnect(String host, int port) { check(host, port); }
    @Override public void checkConnect(String host, int port, Object context) { check(host, port); }

    private static void check(String host, int port) {
        String h = host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
        if (h.equals("localhost") || h.startsWith("127.") || h.equals("::1") || h.equals("0:0:0:0:0:0:0:1")) return;
        BLOCKED.add(host + ":" + port);
        throw new SecurityException("NetGuard: blocked " + host + ":" + port);
    }
}
