package dev.landarex.core.cluster;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * The projector's feature gate, as pure predicates.
 */
public final class ClusterFeature {

    public static final ClusterFeature INSTANCE = new ClusterFeature();

    private ClusterFeature() {}

    /** Armed only when asked for; otherwise the key filter stays inert. */
    public KeyFilterMode keyMode(boolean armed) {
        return armed ? KeyFilterMode.ARMED : KeyFilterMode.INERT;
    }

    /** On whenever a key code was stored. */
    public boolean migratedFeatureOn(Integer storedKeyCode) { return storedKeyCode != null; }

    /** The key filter is wanted when the projector is selected and no filter is active yet. */
    public boolean keyFilterWanted(boolean projectorSelected, boolean keyFilterActive) {
        // Both conditions must hold; plan passes true for projectorSelected when arming.
        return projectorSelected && !keyFilterActive;
    }

    /** The steps of one feature change, in the order they must run.

        Arming stores first, then arms the trigger, and enables the key filter only when none is
        active. Disarming stores first, disarms the trigger, recalls only when the filter was
        claimed by us, and hands the key back last.
     */
    public List<FeatureStep> plan(boolean nowArmed, boolean keyFilterActive,
            boolean keyFilterClaimedByUs) {
        if (nowArmed) {
            // STORE always leads. ENABLE_KEY_FILTER is added only when no key filter is already
            // active.
            return ArraysKt.filterNotNull(new FeatureStep[]{
                    FeatureStep.STORE,
                    FeatureStep.ARM_TRIGGER,
                    keyFilterWanted(true, keyFilterActive) ? FeatureStep.ENABLE_KEY_FILTER : null});
        }
        // HAND_BACK always runs last, after RECALL when that is present. filterNotNull drops the
        // skipped slot and keeps the order.
        return ArraysKt.filterNotNull(new FeatureStep[]{
                FeatureStep.STORE,
                FeatureStep.DISARM_TRIGGER,
                keyFilterClaimedByUs ? FeatureStep.RECALL : null,
                FeatureStep.HAND_BACK});
    }

    /**
     * The key the trigger watches: the stored key code, or 351 when none was stored.
     */
    public int trigger(Integer storedKeyCode) {
        // Any stored code, zero included, overrides the 351 default.
        return storedKeyCode != null ? storedKeyCode : 351;
    }

}
