/*
 * Holds the two strings LGDataUtils.convertSjHyGetSetInfo decodes, each trimmed ASCII of up to 12
 * bytes, unchanged after construction; toString prints both.
 */
package com.valdelix.macrochip.mode;

/**
 * The aircraft's model and firmware version from the HackFly drone-info frame (0x9A).
 */
public class SJHyGetSettingBean {
    private final String uavName;
    private final String uavVersion;

    public SJHyGetSettingBean(String uavName, String uavVersion) {
        this.uavName = uavName;
        this.uavVersion = uavVersion;
    }

    /**
     * As LGDataUtils builds it, this is empty, not null, when the model bytes are all padding.
     */
    public String getUavNameStr() {
        return uavName;
    }

    public String getUavVersionStr() {
        return uavVersion;
    }

    @Override
    public String toString() {
        return "SJHyGetSettingBean{uavName=" + uavName + ", uavVersion=" + uavVersion + "}";
    }
}
