/*
 * Wraps nine one-argument bodies behind one function type. invoke casts its argument to the type
 * the chosen body takes and returns that body's result. The targets receive semantics,
 * graphics-layer and animation scopes, cluster settings, preview views, a Boolean or a LearnState,
 * and only classId, fixed at construction, decides which one is called.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import dev.landarex.cluster.DashboardPreviewView
import dev.landarex.core.cluster.ClusterSettings

// classId selects which body invoke forwards to.
class HomeScreenLambda14(val classId: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Ids 0 to 7 are fixed; 8 and every other id reach the VehicleScreenKt call, and an
        // argument of the wrong type throws ClassCastException here.
        return when (classId) {
            0 -> HomeScreenKt.`$r8$lambda$_vwBK47rdaG4SlNMJ0Iy0E_Eavo`(p1 as SemanticsPropertyReceiver?)
            1 -> `DisplayScreenKt$ClusterCard$2`.`$r8$lambda$xD_7HipfOe9CUhbmFQWCzaRqgEc`(p1 as ClusterSettings?)
            2 -> `LearnButtonDialogKt$LearnButtonDialog$6`.`$r8$lambda$gls_6GkhETHTd6Axm604SXDgJTM`(p1 as AnimatedContentTransitionScope<Any>?)
            3 -> `LearnButtonDialogKt$LearnButtonDialog$6`.`$r8$lambda$f9qZzZfV8ovEUqWrAXqq7EuNvps`(p1 as LearnState?)
            4 -> ClusterDashboardRowsKt.`$r8$lambda$izB12gPep4d8sHi_8jO84bMEla0`(p1 as DashboardPreviewView?)
            5 -> ColourEditorScreenKt.`$r8$lambda$PfS8yNXAp73lyIu04LEjVlv3UCU`(p1 as DashboardPreviewView?)
            6 -> DisplayScreenKt.`$r8$lambda$XhV_Ytfh9y_Y2CrReq6t3IFQSkw`(p1 as ClusterSettings?)
            7 -> DisplayScreenKt.`$r8$lambda$pIKtFYG8CinyvgKput1PcElEjzw`(p1 as Boolean?)
            else -> VehicleScreenKt.`$r8$lambda$8lUpyj3r9YwcKIuyyRsI9ybRC84`(p1 as GraphicsLayerScope?)
        }
    }
}
