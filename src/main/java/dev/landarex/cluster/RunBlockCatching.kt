package dev.landarex.cluster

import dev.landarex.helper.IVehicleHelper

/** Runs one op against a live binder handle and folds its outcome into a [Result]. */
internal suspend fun runBlockCatching(
    block: (IVehicleHelper) -> Any?,
    helper: IVehicleHelper,
): Result<Any?> = runCatching { block(helper) }
