package dev.landarex.cluster

import android.os.SystemClock

/** The default elapsed-time clock (monotonic ms since boot). */
internal val resumerClock: () -> Long = SystemClock::elapsedRealtime
