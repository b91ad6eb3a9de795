/*
 * One interface for all cluster persistence. It pairs getters and setters for settings, journal
 * blob, freeform gate, density memory, process blindness and freeform evidence, and adds read-only
 * identity strings for package, build and firmware.
 */
package dev.landarex.core.cluster;

/**
 * Everything the cluster code persists, as one interface in front of its storage.
 */
public interface ClusterStore {

    ClusterSettings getSettings();

    void setSettings(ClusterSettings next);

    ClusterMarkers markers();

    /**
     * Unlike the void setters, this write and writeProjectionWanted return a boolean; its meaning
     * rests with the implementation.
     */
    boolean writeMarkers(ClusterMarkers next);

    boolean projectionWanted();

    boolean writeProjectionWanted(boolean wanted);

    String getJournalBlob();

    void setJournalBlob(String blob);

    FreeformGateState getFreeformGate();

    void setFreeformGate(FreeformGateState gate);

    DensityMemory getDensityMemory();

    void setDensityMemory(DensityMemory memory);

    boolean getAppProcessBlindToCluster();

    void setAppProcessBlindToCluster(boolean blind);

    FreeformEvidence getFreeformEvidence();

    void setFreeformEvidence(FreeformEvidence evidence);

    String getOwnPackage();

    String getAppBuildIdentity();

    String getFirmwareFingerprint();
}
