/*
 * Stand-in for the remote control plugged into the phone over USB (a device): the transport that
 * UsbTransportManager writes its requests to. Requests are one-byte frames (the command). It
 * answers the status request (17) with cmd 17 and four 0/1 flags built from its own state: remote
 * Wi-Fi down, no data from the aircraft, serial link faulty, several remotes connected. Other
 * requests (the relay status, 18) are not answered. It prints one line per request; answers come
 * from its own thread.
 */
package standin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsbRemoteStandIn {

    /** The one remote attached to this phone. */
    public static final UsbRemoteStandIn DEVICE = new UsbRemoteStandIn();

    /** What the remote sends back: its command and payload. */
    public interface Receiver {
        void onFrame(int cmd, byte[] payload);
    }

    // the remote's state, settable
    public volatile boolean attached = true;
    public volatile boolean wifiConnected = true;
    public volatile boolean droneDataReceived = true;
    public volatile boolean serialOk = true;
    public volatile int remoteCount = 1;
    public volatile boolean print = true;

    private volatile Receiver receiver;
    private final ExecutorService usb = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "usb-remote");
        thread.setDaemon(true);
        return thread;
    });

    public void open(Receiver receiver) {
        this.receiver = receiver;
    }

    public void write(byte[] frame) {
        usb.execute(() -> {
            if (print) {
                System.out.println("usb remote <- cmd " + frame[0]);
            }
            Receiver r = receiver;
            if (frame[0] == 17 && r != null) {
                r.onFrame(17, new byte[]{flag(!wifiConnected), flag(!droneDataReceived), flag(!serialOk), flag(remoteCount > 1)});
            }
        });
    }

    private static byte flag(boolean set) {
        return (byte) (set ? 1 : 0);
    }
}
