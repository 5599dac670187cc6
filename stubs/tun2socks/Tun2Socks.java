// Stand-in for the native SOCKS tunnel engine, a device-level part that is not built here: it takes
// the VPN interface and the SOCKS proxy and reports running and stopped, but moves no packets.
package tun2socks;

import android.os.ParcelFileDescriptor;

public final class Tun2Socks {
    private ParcelFileDescriptor tun;

    /** Starts moving the interface's packets through the SOCKS proxy; user and password may be null. */
    public synchronized void start(ParcelFileDescriptor tun, String socksHost, int socksPort,
            String username, String password) {
        this.tun = tun;
    }

    public synchronized void stop() {
        tun = null;
    }

    public synchronized boolean isRunning() {
        return tun != null;
    }
}
