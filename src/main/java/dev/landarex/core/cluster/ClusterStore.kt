package dev.landarex.core.cluster

/**
 * Everything the cluster code persists, as one interface in front of its storage.
 */
interface ClusterStore {

    /**
     * One store holds all persisted cluster state. Writes of markers and of the projection flag
     * return a boolean; the other setters return nothing.
     */
    var settings: ClusterSettings

    fun markers(): ClusterMarkers

    fun writeMarkers(next: ClusterMarkers): Boolean

    fun projectionWanted(): Boolean

    fun writeProjectionWanted(wanted: Boolean): Boolean

    var journalBlob: String?

    var freeformGate: FreeformGateState

    var densityMemory: DensityMemory

    var appProcessBlindToCluster: Boolean

    var freeformEvidence: FreeformEvidence

    /**
     * These three are read-only, with no setter.
     */
    val ownPackage: String

    val appBuildIdentity: String

    val firmwareFingerprint: String
}
