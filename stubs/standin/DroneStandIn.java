/*
 * Stand-in for the drone (a device): a small program that plays the aircraft and its
 * camera/gimbal module on 127.0.0.1, in the frame layouts the app builds and reads. It takes FS
 * (0xA5) and HackFly (0x68) frames on its UDP command port and its TCP port, and module frames
 * (0x55 0xAA) on its module port, prints one line per frame, keeps its flight state from the commands (motors, height,
 * return, way points, circle, follow, settings, firmware upgrade) and sends a 0x1D status frame
 * built from that state every 200 ms to the app's port (playing HackFly, a 0x8B status frame
 * instead). It encodes and decodes the frames itself.
 * Its camera serves the picture on a TCP video port: to each client a header (firmware version,
 * device id, device type name) and then a JPEG frame every 100 ms, each as a 4-byte big-endian
 * length and the JPEG: a plain 320x180 picture with the frame counter as a row of bit blocks at the
 * bottom and a bright square (the target) that sways slowly; while a palm is shown (palm) the whole
 * picture is bright.
 * Run alone: java standin.DroneStandIn appUdpPort droneUdpPort droneTcpPort moduleUdpPort videoPort
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public class DroneStandIn {
    public static final String TEST_MODEL = "HF-XX-XXXXXX";
    public static final int HOME_LAT = 225431000, HOME_LON = 1139510000;
    /** Height change per 200 ms tick in 0.1 m; horizontal step per tick in deg*1e7 (about 3.3 m). */
    public static final int CLIMB = 10, STEP = 300;

    // identity and battery, settable
    public volatile String model = "HF-SH-F1102R";
    public volatile String version = "214.022.1007";
    public volatile String remoteName = "F1102T";
    public volatile String remoteVersion = "100.023.0101";
    public volatile String uuid = "SJ0000000001";//12 bytes, the app shows them as hex
    public volatile int voltage = 84, satellites = 14;//voltage in 0.1 V, below 72 is low
    /** Where the status frames go (127.0.0.1); 0 sends none. */
    public volatile int appPort;
    /** False plays a HackFly drone: it sends HackFly status, not FeiSha, and leaves FeiSha frames unanswered. */
    public volatile boolean feiSha = true;
    public volatile boolean print = true;

    // state, written under the lock; lat/lon in deg*1e7, heights in 0.1 m
    public volatile boolean motors, rising, landing, returning, circling, userCtr;
    public volatile int altitude, targetAltitude, flyMode = 3, navState = 2, wpIndex;
    /** Points in the route the last point frames announced; when the last go came. */
    private int routeSize;
    private long goTime;
    public volatile int lat = HOME_LAT, lon = HOME_LON, hSpeed, vSpeed;
    /** Way points as {lat, lng, altitude}. */
    public final List<int[]> waypoints = new CopyOnWriteArrayList<>();
    /** Last control frame {thr, yaw, pitch, roll, cam angle}; last follow frame {lat, lon}. */
    public volatile int[] sticks = new int[5], follow = new int[2];
    public volatile int novice = 0, flyAltitudeCm = 12000, returnAltitudeM = 30, distanceCm = 50000;
    /** Last HackFly control (13 B) and extension (8 B) payloads. */
    public volatile byte[] hyControl, hyExtend;
    public volatile int tfResolution, tfStatus = 1, gimbalAngle;
    /** Firmware upgrade: upgrade 0 no request, 1 accepted, 2 finished; last 0xFE status sent. */
    public volatile int upgrade, upgradeStatus = -1;
    /** Bytes of the last accepted firmware (filled page by page). */
    public volatile byte[] firmware;
    /** The camera: its header, the target's place in the 320x180 picture, a palm held up. */
    public volatile String cameraVersion = "V4.1.0", cameraType = "FH8856_8812cu_4000_1280";
    public volatile int cameraId = 1, targetX = 60, targetY = 80;
    public volatile boolean palm;
    /** Frames sent to video clients so far. */
    public volatile int videoFrames;
    private int check;
    private boolean[] pages;
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    private final InetAddress host = InetAddress.getLoopbackAddress();
    private final int[] ports;
    private DatagramSocket udp, module;
    private ServerSocket server, video;
    private volatile Socket client, videoClient;
    private volatile boolean running;
    private final List<Thread> threads = new ArrayList<>();

    /** Ports 0 pick free ones; see the getters. The video port is a free one. */
    public DroneStandIn(int appPort, int udpPort, int tcpPort, int modulePort) {
        this(appPort, udpPort, tcpPort, modulePort, 0);
    }

    public DroneStandIn(int appPort, int udpPort, int tcpPort, int modulePort, int videoPort) {
        this.appPort = appPort;
        ports = new int[]{udpPort, tcpPort, modulePort, videoPort};
    }

    public static void main(String[] args) throws Exception {
        int[] p = {8081, 8080, 8888, 8090, 7070};
        for (int i = 0; i < Math.min(5, args.length); i++) {
            p[i] = Integer.parseInt(args[i]);
        }
        DroneStandIn drone = new DroneStandIn(p[0], p[1], p[2], p[3], p[4]);
        drone.start();
        System.out.println("drone stand-in: udp " + drone.getUdpPort() + ", tcp " + drone.getTcpPort()
                + ", module " + drone.getModulePort() + ", video " + drone.getVideoPort() + ", status to " + p[0]);
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(host, ports[0]));
        server = new ServerSocket(ports[1], 1, host);
        module = new DatagramSocket(new InetSocketAddress(host, ports[2]));
        video = new ServerSocket(ports[3], 1, host);
        running = true;
        thread(() -> receive(udp, false));
        thread(() -> receive(module, true));
        thread(this::serveTcp);
        thread(this::serveVideo);
        thread(this::tickLoop);
    }

    /** Closes the sockets and ends the threads. */
    public void stop() {
        running = false;
        udp.close();
        module.close();
        try {
            server.close();
            video.close();
            if (client != null) {
                client.close();
            }
            if (videoClient != null) {
                videoClient.close();
            }
        } catch (IOException ignored) {
        }
        for (Thread t : threads) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        threads.clear();
    }

    public int getUdpPort() {
        return udp.getLocalPort();
    }

    public int getTcpPort() {
        return server.getLocalPort();
    }

    public int getModulePort() {
        return module.getLocalPort();
    }

    public int getVideoPort() {
        return video.getLocalPort();
    }

    /**
     * Frames received of one kind: control, nav, follow, settings-request, settings-write,
     * hy-control, hy-extend, test-request, upgrade-request, page, bad (failed check), and
     * fs-XX, hy-XX, module-XX (XX = command in hex).
     */
    public int count(String kind) {
        return counts.getOrDefault(kind, 0);
    }

    // ---- transport ----
    private void thread(Runnable r) {
        Thread t = new Thread(r, "drone-stand-in");
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void receive(DatagramSocket s, boolean isModule) {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] f = Arrays.copyOf(buf, p.getLength());
            SocketAddress from = p.getSocketAddress();
            Consumer<byte[]> reply = b -> send(s, b, from);
            if (isModule) {
                onModule(f, reply);
            } else {
                onFrame(f, reply);
            }
        }
    }

    private void send(DatagramSocket s, byte[] b, SocketAddress to) {
        try {
            s.send(new DatagramPacket(b, b.length, to));
        } catch (IOException ignored) {
        }
    }

    /** One client at a time; frames split by header: 0xA5 total length at [1], 0x68 [2]+4. */
    private void serveTcp() {
        while (running) {
            try (Socket c = server.accept()) {
                client = c;
                DataInputStream in = new DataInputStream(c.getInputStream());
                OutputStream out = c.getOutputStream();
                Consumer<byte[]> reply = b -> {
                    try {
                        out.write(b);
                    } catch (IOException ignored) {
                    }
                };
                while (true) {
                    int h = in.readUnsignedByte();
                    byte[] f;
                    if (h == 0xA5) {
                        int len = in.readUnsignedByte();
                        if (len < 6) {
                            continue;
                        }
                        f = new byte[len];
                        f[1] = (byte) len;
                        in.readFully(f, 2, len - 2);
                    } else if (h == 0x68) {
                        int cmd = in.readUnsignedByte();
                        f = new byte[in.readUnsignedByte() + 4];
                        f[1] = (byte) cmd;
                        f[2] = (byte) (f.length - 4);
                        in.readFully(f, 3, f.length - 3);
                    } else {
                        continue;
                    }
                    f[0] = (byte) h;
                    onFrame(f, reply);
                }
            } catch (IOException e) {
                // client gone or server closed
            }
        }
    }

    /** One video client at a time: the header, then a frame every 100 ms until it goes. */
    private void serveVideo() {
        while (running) {
            try (Socket c = video.accept()) {
                videoClient = c;
                DataOutputStream out = new DataOutputStream(c.getOutputStream());
                out.writeUTF(cameraVersion);
                out.writeInt(cameraId);
                out.writeUTF(cameraType);
                for (int n = 0; running; n++) {
                    byte[] jpeg = picture(n);
                    out.writeInt(jpeg.length);
                    out.write(jpeg);
                    out.flush();
                    videoFrames++;
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                // client gone or server closed
            }
        }
    }

    /** Frame n: the background, the target square swaying 10 px about targetX, the counter. */
    private byte[] picture(int n) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(palm ? new Color(230, 215, 200) : new Color(40, 60, 90));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        g.fillRect(targetX + Math.abs(n % 40 - 20) - 10 - 10, targetY - 10, 20, 20);
        for (int bit = 0; bit < 16; bit++) {
            g.setColor((n >> bit & 1) == 1 ? Color.YELLOW : Color.BLACK);
            g.fillRect(4 + bit * 6, 172, 5, 5);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * The remote's shutter: tells the app to take a photo, or a video (0x28, value 0).
     */
    public void pressRemoteShutter(boolean video) {
        if (appPort != 0) {
            send(udp, fs(0x28, new byte[]{(byte) (video ? 0 : 1)}), new InetSocketAddress(host, appPort));
        }
    }

    private void tickLoop() {
        for (int n = 1; running; n++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            byte[] status = tick();
            if (appPort != 0) {
                send(udp, feiSha ? status : hyStatus(), new InetSocketAddress(host, appPort));
                if (feiSha && n % 5 == 0) {
                    send(udp, sensors(), new InetSocketAddress(host, appPort));
                }
            }
        }
    }

    /**
     * The sensor log (0x09), once a second: 18 LE16 values, gyro, acc, mag x/y/z, baro,
     * temperature, attitude x/y/z, altitude, vertical speed, flow x/y; at rest but for gravity
     * (acc z 1000), 25 degrees, the height (dm) and the climb rate (dm/s).
     */
    private synchronized byte[] sensors() {
        byte[] p = new byte[36];
        put(p, 10, 1000, 2);
        put(p, 20, 25, 2);
        put(p, 30, altitude, 2);
        put(p, 32, vSpeed, 2);
        return fs(0x09, p);
    }

    /**
     * The HackFly status (0x8B), 13 B: lat, lon (deg*1e7), altitude (0.1 m), all little-endian,
     * voltage (0.1 V), satellites, flags (1 motors on, 2 battery low).
     */
    private synchronized byte[] hyStatus() {
        byte[] p = put(put(put(new byte[13], 0, lat, 4), 4, lon, 4), 8, altitude, 2);
        p[10] = (byte) voltage;
        p[11] = (byte) satellites;
        p[12] = (byte) ((motors ? 1 : 0) | (voltage < 72 ? 2 : 0));
        return hy(0x8B, p);
    }

    // ---- frames ----
    private void count(String kind, String fields) {
        counts.merge(kind, 1, Integer::sum);
        if (print) {
            System.out.println("drone: " + kind + " " + fields);
        }
    }

    private void onFrame(byte[] f, Consumer<byte[]> reply) {
        int len = f.length;
        if (len >= 6 && feiSha && (f[0] & 0xFF) == 0xA5 && (f[1] & 0xFF) == len && f[len - 1] == 0x5A
                && xor(f, 2, len - 3) == f[len - 2]) {
            onFs(f, reply);
        } else if (len >= 4 && (f[0] & 0xFF) == 0x68 && (f[2] & 0xFF) == len - 4 && xor(f, 1, len - 2) == f[len - 1]) {
            onHy(f, reply);
        } else {
            count("bad", Arrays.toString(f));
        }
    }

    private synchronized void onFs(byte[] f, Consumer<byte[]> reply) {
        int cmd = f[2] & 0xFF;
        if (cmd == 0x2F && f.length == 11) {
            sticks = new int[]{f[4], f[5], f[6], f[7], f[8]};
            userCtr = f[6] != 0 || f[7] != 0;
            count("control", "thr=" + f[4] + " yaw=" + f[5] + " pitch=" + f[6] + " roll=" + f[7] + " cam=" + f[8]);
        } else if (cmd == 0x22 && f.length == 30) {
            onNav(f);
        } else if (cmd == 0x25 && f.length == 26) {
            follow = new int[]{le32(f, 4), le32(f, 8)};
            navState = 3;
            count("follow", "lat=" + follow[0] + " lon=" + follow[1] + " speed=" + le16(f, 12));
        } else if (cmd == 0xBB && f.length == 67) {
            int type = le16(f, 53), size = le32(f, 57);
            if (type == 1) {
                novice = size == 1 ? 1 : 0;
            } else if (type == 2) {
                distanceCm = size;
            } else if (type == 3) {
                flyAltitudeCm = size;
                returnAltitudeM = f[55];
            }
            count("settings-write", "type=" + type + " size=" + size + " size2=" + f[55]);
            reply.accept(settingsReply());
        } else if (cmd == 0xBB) {
            count("settings-request", "");
            reply.accept(settingsReply());
        } else {
            count(String.format("fs-%02x", cmd), Arrays.toString(f));
        }
    }

    /** Nav payload from [8]: NavType, Id, Lat, Lng, Altitudel, Speed, CirDist, Head, HoveTime. */
    private void onNav(byte[] f) {
        int type = f[8], index = f[4] & 0xFF, la = le32(f, 10), ln = le32(f, 14), alt = le16(f, 18);
        count("nav", "NavType=" + type + " index=" + index + "/" + (f[6] & 0xFF) + " lat=" + la + " lng=" + ln
                + " alt=" + alt + " speed=" + le16(f, 20) + " radius=" + le16(f, 22));
        if (type == 1) {
            if (index == 0) {
                // a new route; one that comes just after a go (by the other port) is flown
                waypoints.clear();
                routeSize = f[6] & 0xFF;
                if (navState == 0 || System.currentTimeMillis() - goTime < 1000) {
                    navState = 0;
                    wpIndex = 0;
                }
            }
            if (index < waypoints.size()) {
                waypoints.set(index, new int[]{la, ln, alt});
            } else {
                waypoints.add(new int[]{la, ln, alt});
            }
        } else if (type == 2) {
            motors = true;
            if (alt > 0) {
                targetAltitude = alt;
                rising = true;
                landing = false;
            }
        } else if (type == 3) {
            landing = true;
            rising = false;
        } else if (type == 4) {
            returning = true;
            flyMode = 7;
            navState = 2;
            circling = false;
        } else if (type == 6) {
            circling = true;
            flyMode = 6;
        } else if (type == 9) {
            goTime = System.currentTimeMillis();
            if (!waypoints.isEmpty()) {
                navState = 0;
                wpIndex = 0;
            }
        } else if (type == 8 || type == 10) {
            navState = 2;
            returning = false;
            circling = false;
            flyMode = 3;
        }
    }

    private void onHy(byte[] f, Consumer<byte[]> reply) {
        int cmd = f[1] & 0xFF;
        byte[] p = Arrays.copyOfRange(f, 3, f.length - 1);
        if (cmd == 0x01 && p.length == 13) {
            hyControl = p;
            count("hy-control", "sticks=" + (p[0] & 0xFF) + "," + (p[1] & 0xFF) + "," + (p[2] & 0xFF) + ","
                    + (p[3] & 0xFF) + " flags=" + (p[6] & 0xFF) + "," + (p[7] & 0xFF) + " ptz=" + p[8]);
        } else if (cmd == 0x0B && p.length == 8) {
            hyExtend = p;
            count("hy-extend", "sky=" + p[0] + " far=" + p[1] + " spiral=" + p[2] + " sport=" + p[3]
                    + " forbid=" + p[4]);
        } else if (cmd == 0x7E && p.length == 30) {
            onUpgradeRequest(f, reply);
        } else if (cmd == 0x7D && p.length == 68) {
            onPage(f, reply);
        } else {
            count(String.format("hy-%02x", cmd), Arrays.toString(f));
        }
    }

    /** The test request gets 0x9A (model, version) and 0xAA (remote name, UUID, remote version). */
    private synchronized void onUpgradeRequest(byte[] f, Consumer<byte[]> reply) {
        String m = new String(f, 3, 12, StandardCharsets.US_ASCII).trim();
        String v = new String(f, 15, 12, StandardCharsets.US_ASCII).trim();
        int size = le32(f, 27);
        if (m.equals(TEST_MODEL)) {
            count("test-request", m + " " + v);
            reply.accept(hy(0x9A, fields(model, version)));
            reply.accept(hy(0xAA, fields(remoteName, uuid, remoteVersion)));
            return;
        }
        int status = !m.equals(model) ? 4 : v.equals(version) ? 3 : size == 0 ? 2 : 1;
        count("upgrade-request", m + " " + v + " size=" + size + " status=" + status);
        if (status == 1) {
            upgrade = 1;
            check = (f[31] & 0xFF) | (f[32] & 0xFF) << 8;
            firmware = new byte[size];
            pages = new boolean[(size + 63) / 64];
        }
        reply.accept(status(status));
    }

    /** Stores the page and asks for the first missing one; after the last, checks the sum. */
    private synchronized void onPage(byte[] f, Consumer<byte[]> reply) {
        int page = le32(f, 3);
        count("page", "page=" + page);
        if (upgrade == 0) {
            reply.accept(status(7));
            return;
        }
        if (upgrade != 1 || page < 0 || page >= pages.length) {
            return;
        }
        System.arraycopy(f, 7, firmware, page * 64, Math.min(64, firmware.length - page * 64));
        pages[page] = true;
        for (int i = 0; i < pages.length; i++) {
            if (!pages[i]) {
                reply.accept(hy(0xFD, put(new byte[4], 0, i, 4)));
                return;
            }
        }
        int sum = 0;
        for (byte b : firmware) {
            sum += b & 0xFF;
        }
        upgrade = 2;
        reply.accept(status((sum & 0xFFFF) == check ? 0 : 6));
    }

    /** 0xFE: [3..14] model, [15..26] version, [27] status. */
    private byte[] status(int status) {
        upgradeStatus = status;
        byte[] p = Arrays.copyOf(fields(model, version), 25);
        p[24] = (byte) status;
        return hy(0xFE, p);
    }

    /** Settings payload, 56 B: [9] novice, [48..49] altitude cm, [50] return m, [52..55] distance cm. */
    private byte[] settingsReply() {
        byte[] p = new byte[56];
        p[9] = (byte) novice;
        p[50] = (byte) returnAltitudeM;
        return fs(0xBB, put(put(p, 48, flyAltitudeCm, 2), 52, distanceCm, 4));
    }

    private void onModule(byte[] f, Consumer<byte[]> reply) {
        if (f.length < 4 || (f[0] & 0xFF) != 0x55 || (f[1] & 0xFF) != 0xAA) {
            count("bad", Arrays.toString(f));
            return;
        }
        int cmd = f[3] & 0xFF, v = f.length > 4 ? f[4] & 0xFF : 0;
        count(String.format("module-%02x", cmd), "value=" + v);
        byte[] r;
        switch (cmd) {
            case 0x17: r = new byte[]{1, 2}; break;             // gimbal version 0102
            case 0x06: r = new byte[]{1, 1}; break;             // has a relay
            case 0x25: r = new byte[]{1, 0, 3, 2, 1, 0}; break; // relay app 1.0.3, firmware 2.1.0
            case 0x24: r = new byte[]{1}; break;                // repaired
            case 0x16: tfResolution = v; r = new byte[]{(byte) v}; break;
            case 0x23: r = new byte[]{(byte) tfStatus}; break;
            case 0x15: gimbalAngle = v; r = new byte[]{0, (byte) v}; break;
            case 0x11: r = new byte[]{1}; break;                // SD card cleared
            default: return;
        }
        byte[] b = new byte[r.length + 4];
        b[0] = 0x55;
        b[1] = (byte) 0xAA;
        b[2] = (byte) b.length;
        b[3] = (byte) cmd;
        System.arraycopy(r, 0, b, 4, r.length);
        reply.accept(b);
    }

    // ---- flight ----
    /** One 200 ms step of the flight state; returns the 0x1D status frame. */
    private synchronized byte[] tick() {
        int before = altitude;
        if (rising) {
            altitude = Math.min(targetAltitude, altitude + CLIMB);
            rising = altitude < targetAltitude;
        }
        if (landing) {
            altitude = Math.max(0, altitude - CLIMB);
            if (altitude == 0) {
                motors = landing = returning = false;
                flyMode = 3;
            }
        }
        vSpeed = (altitude - before) * 5;
        hSpeed = 0;
        if (returning) {
            if (!landing && moveTo(HOME_LAT, HOME_LON)) {
                landing = true;
            }
        } else if (navState == 0) {
            if (wpIndex < waypoints.size()) {
                if (moveTo(waypoints.get(wpIndex)[0], waypoints.get(wpIndex)[1])) {
                    wpIndex++;
                }
            } else if (waypoints.size() >= routeSize) {
                navState = 2; // the whole route is flown; with points still coming, it waits
            }
        } else if (navState == 3) {
            moveTo(follow[0], follow[1]);
        }
        double dy = (lat - HOME_LAT) * 0.011132, dx = (lon - HOME_LON) * 0.011132 * Math.cos(Math.toRadians(lat / 1e7));
        int home = (int) Math.round(Math.hypot(dx, dy));
        // 0x1D payload: see the layout in the app's FSDataUtil.convertFlyDataByLS
        byte[] p = new byte[25];
        put(put(put(p, 0, lat, 4), 4, lon, 4), 8, altitude, 2);
        put(put(put(p, 10, home, 2), 12, vSpeed, 2), 14, hSpeed, 2);
        p[18] = (byte) voltage;
        p[19] = (byte) satellites;
        p[20] = (byte) flyMode;
        p[21] = (byte) navState;
        p[23] = (byte) ((voltage < 72 ? 2 : 0) | (motors ? 8 : 0));
        p[24] = (byte) ((userCtr ? 1 : 0) | (home * 100 > distanceCm ? 2 : 0) | (returning ? 4 : 0)
                | (landing ? 8 : 0) | (circling ? 16 : 0) | (rising ? 32 : 0));
        return fs(0x1D, p);
    }

    /** Steps toward the target; true once there. */
    private boolean moveTo(int tLat, int tLon) {
        double d = Math.hypot(tLat - lat, tLon - lon);
        if (d <= STEP) {
            lat = tLat;
            lon = tLon;
            return true;
        }
        lat += (int) Math.round((tLat - lat) * STEP / d);
        lon += (int) Math.round((tLon - lon) * STEP / d);
        hSpeed = (int) (STEP * 0.011132 * 50);
        return false;
    }

    // ---- encoding ----
    /** A5, length, command, payload length, payload, XOR of bytes 2..len-3, 5A. */
    public static byte[] fs(int cmd, byte... p) {
        byte[] f = new byte[p.length + 6];
        f[0] = (byte) 0xA5;
        f[1] = (byte) f.length;
        f[2] = (byte) cmd;
        f[3] = (byte) p.length;
        System.arraycopy(p, 0, f, 4, p.length);
        f[f.length - 2] = xor(f, 2, f.length - 3);
        f[f.length - 1] = 0x5A;
        return f;
    }

    /** 68, command, payload length, payload, XOR of bytes 1..len-2. */
    public static byte[] hy(int cmd, byte... p) {
        byte[] f = new byte[p.length + 4];
        f[0] = 0x68;
        f[1] = (byte) cmd;
        f[2] = (byte) p.length;
        System.arraycopy(p, 0, f, 3, p.length);
        f[f.length - 1] = xor(f, 1, f.length - 2);
        return f;
    }

    private static byte xor(byte[] f, int from, int to) {
        byte x = 0;
        for (int i = from; i <= to; i++) {
            x ^= f[i];
        }
        return x;
    }

    /** The strings as 12-byte ASCII fields, zero-padded, one after another. */
    private static byte[] fields(String... s) {
        byte[] b = new byte[12 * s.length];
        for (int i = 0; i < s.length; i++) {
            byte[] a = s[i].getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(a, 0, b, 12 * i, Math.min(12, a.length));
        }
        return b;
    }

    /** Writes the n low bytes of v little-endian at off; returns b. */
    private static byte[] put(byte[] b, int off, int v, int n) {
        for (int i = 0; i < n; i++) {
            b[off + i] = (byte) (v >> 8 * i);
        }
        return b;
    }

    private static int le16(byte[] f, int i) {
        return (short) ((f[i] & 0xFF) | f[i + 1] << 8);
    }

    private static int le32(byte[] f, int i) {
        return (f[i] & 0xFF) | (f[i + 1] & 0xFF) << 8 | (f[i + 2] & 0xFF) << 16 | f[i + 3] << 24;
    }
}
