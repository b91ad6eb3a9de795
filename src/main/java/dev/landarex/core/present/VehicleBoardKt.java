package dev.landarex.core.present;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The door and window fields the at-a-glance card reads, in one place so the ordering stays stable.
 */
public final class VehicleBoardKt {
    /**
     * Order matches CarCorner: front-left, front-right, rear-left, rear-right. Keep both lists in
     * step so the same index means the same corner.
     */
    static final List<String> BODY_DOORS = CollectionsKt.listOf("doorFrontLeft", "doorFrontRight", "doorRearLeft", "doorRearRight");
    static final List<String> BODY_WINDOWS = CollectionsKt.listOf("windowFrontLeftPct", "windowFrontRightPct", "windowRearLeftPct", "windowRearRightPct" );
}
