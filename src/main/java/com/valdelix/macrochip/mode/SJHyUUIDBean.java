package com.valdelix.macrochip.mode;

/**
 * Remote name and version and the aircraft's UUID (hex) from the HackFly ids frame (0xAA).
 */
public class SJHyUUIDBean {
    private final String rcName;
    private final String uavUUID;
    private final String rcVersion;

    public SJHyUUIDBean(String rcName, String uavUUID, String rcVersion) {
        this.rcName = rcName;
        this.uavUUID = uavUUID;
        this.rcVersion = rcVersion;
    }

    public String getRcName() {
        return rcName;
    }

    public String getUavUUID() {
        return uavUUID;
    }

    public String getRcVersion() {
        return rcVersion;
    }

    @Override
    public String toString() {
        return "SJHyUUIDBean{rcName=" + rcName + ", uavUUID=" + uavUUID + ", rcVersion=" + rcVersion + "}";
    }
}
