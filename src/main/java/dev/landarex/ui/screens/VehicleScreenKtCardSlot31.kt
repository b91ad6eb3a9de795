/*
 * Turns long-press drags on a card slot into calls on callbacks held in three Compose State
 * objects. invoke starts a pointer-input block that registers four handlers with
 * detectDragGesturesAfterLongPress. Each handler forwards to a companion function, which fetches
 * the current function from its State through a VehicleScreenKt helper and calls it. Because the
 * State is read when the event arrives, whatever callback it holds at that moment is the one
 * called.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

// Pointer input handler of a card slot: a long press starts a drag, release or cancel ends it.
internal class `VehicleScreenKt$CardSlot$3$1`(
    private val latestLift: State<*>,
    private val latestDrop: State<*>,
    private val latestDrag: State<*>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : Function2<Any?, Any?, Any?> {

    /**
     * Casts scope to PointerInputScope and continuation to Continuation<Unit>; an argument of
     * another runtime type throws ClassCastException.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val completion = continuation as Continuation<Unit>
        val gestures: suspend PointerInputScope.() -> Unit = {
            detectDragGesturesAfterLongPress(
                onDragStart = { offset -> lift(latestLift, offset) },
                onDragEnd = { dropOnEnd(latestDrop) },
                onDragCancel = { dropOnCancel(latestDrop) },
                onDrag = { change, offset -> drag(latestDrag, change, offset) },
            )
        }
        // Runs the gesture block at once on the caller's thread; the result is COROUTINE_SUSPENDED
        // while it waits for input, or the block's own value if it finishes without suspending.
        return gestures.startCoroutineUninterceptedOrReturn(scope as PointerInputScope, completion)
    }

    companion object {
        @JvmStatic
        fun `$r8$lambda$_jpMg_Zjl_1WtnRFwXjMUrGrxcg`(state: State<*>, change: PointerInputChange, offset: Offset): Unit =
            drag(state, change, offset)

        @JvmStatic
        fun `$r8$lambda$7hxvLJ9dFaFc1Ia2hasDWZaz5BQ`(state: State<*>): Unit = dropOnCancel(state)

        @JvmStatic
        fun `$r8$lambda$TdjLVpy6mdv9sE_IDwYOctwPCm4`(state: State<*>): Unit = dropOnEnd(state)

        @JvmStatic
        fun `$r8$lambda$oTgIRezTFo16lJwekeAF_fOgCfg`(state: State<*>, offset: Offset): Unit = lift(state, offset)

        private fun lift(state: State<*>, offset: Offset) {
            VehicleScreenKt.`CardSlot_NZnvHFc$lambda$51`(state).invoke()
        }

        private fun dropOnEnd(state: State<*>) {
            VehicleScreenKt.`CardSlot_NZnvHFc$lambda$53`(state).invoke()
        }

        /**
         * Drag cancel calls the same function from latestDrop as drag end, so both finish a drag
         * the same way.
         */
        private fun dropOnCancel(state: State<*>) {
            VehicleScreenKt.`CardSlot_NZnvHFc$lambda$53`(state).invoke()
        }

        private fun drag(state: State<*>, change: PointerInputChange, offset: Offset) {
            // Consuming the change marks the movement as handled for other pointer handlers before
            // the callback gets the offset.
            change.consume()
            VehicleScreenKt.`CardSlot_NZnvHFc$lambda$52`(state).invoke(offset)
        }
    }
}
