package com.valdelix.macrochip.sdk;

import com.valdelix.macrochip.mode.HyExtendBean;
import com.valdelix.macrochip.mode.LGControlHyBean;
import com.valdelix.macrochip.mode.SJHyGetSettingBean;
import com.valdelix.macrochip.mode.SJHyUUIDBean;

import java.nio.charset.StandardCharsets;

/**
 * Payloads of the HackFly (0x68) frames.
 */
public class LGDataUtils {

    private LGDataUtils() {
    }

    /**
     * Control payload, 13 bytes (bytes 3..15 of the 0x01 frame): [0..3] rocker1..rocker4,
     * [4] leftRightTrim, [5] upDownTrim, [6] bit0 goHome, bit1 stop, bit2 autoTakeoff, bit3 autoLand,
     * bit4 lockUnlock, bit5 followMe, bit6 circleFly, bit7 pointFly, [7] bit0 gpsMode, bit1 video,
     * bit2 magCor, bit3 ctrlPanel, bit4 VisionFollow, bit5 display, [8] PTZ_V, [9..12] reserved 0.
     * A bit is set when its value is not 0.
     */
    public static byte[] convertHyControl(LGControlHyBean bean) {
        byte[] b = new byte[13];
        b[0] = (byte) bean.rocker1;
        b[1] = (byte) bean.rocker2;
        b[2] = (byte) bean.rocker3;
        b[3] = (byte) bean.rocker4;
        b[4] = (byte) bean.leftRightTrim;
        b[5] = (byte) bean.upDownTrim;
        b[6] = (byte) bits(bean.goHome, bean.stop, bean.autoTakeoff, bean.autoLand, bean.lockUnlock,
                bean.followMe, bean.circleFly, bean.pointFly);
        b[7] = (byte) bits(bean.gpsMode, bean.video, bean.magCor, bean.ctrlPanel, bean.VisionFollow,
                bean.display);
        b[8] = (byte) bean.PTZ_V;
        return b;
    }

    /**
     * Extension payload, 8 bytes (bytes 3..10 of the 0x0B frame): [0] SkyFly, [1] FarFly,
     * [2] SpiralFly, [3] SportMode, [4] ForbidTakeOff, [5..7] reserved 0.
     */
    public static byte[] convertExtend(HyExtendBean bean) {
        return new byte[]{(byte) bean.SkyFly, (byte) bean.FarFly, (byte) bean.SpiralFly,
                (byte) bean.SportMode, (byte) bean.ForbidTakeOff, 0, 0, 0};
    }

    /**
     * Drone-info payload of the 0x9A frame: [0..11] model ASCII, [12..23] version ASCII. Null when
     * shorter than 24 bytes.
     */
    public static SJHyGetSettingBean convertSjHyGetSetInfo(byte[] p) {
        if (p == null || p.length < 24) {
            return null;
        }
        return new SJHyGetSettingBean(ascii(p, 0), ascii(p, 12));
    }

    /**
     * Ids payload of the 0xAA frame: [0..11] remote name ASCII, [12..23] aircraft UUID (given as
     * upper-case hex), [24..35] remote version ASCII. Missing bytes give empty or shorter strings.
     */
    public static SJHyUUIDBean convertSjHyUUIDInfo(byte[] p) {
        StringBuilder uuid = new StringBuilder();
        for (int i = 12; p != null && i < Math.min(24, p.length); i++) {
            uuid.append(String.format("%02X", p[i]));
        }
        return new SJHyUUIDBean(ascii(p, 0), uuid.toString(), ascii(p, 24));
    }

    private static int bits(int... values) {
        int b = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0) {
                b |= 1 << i;
            }
        }
        return b;
    }

    /** Up to 12 ASCII bytes from off, without the padding (NUL or blanks). */
    private static String ascii(byte[] p, int off) {
        if (p == null || off >= p.length) {
            return "";
        }
        return new String(p, off, Math.min(12, p.length - off), StandardCharsets.US_ASCII).trim();
    }
}
