/*
 * Maps one argument to a value by calling a static method chosen by the integer fixed at
 * construction, where the expected argument type depends on that integer. Ids 0 to 24 take a
 * VehicleReadout and call VehicleField methods, 25 takes a String for HeartbeatCodec, 26 takes a
 * ProbeStage for PowerStatement, and 27, 28 and every other int take a HostResult for
 * ReachabilityReport. Because each case casts on its own, the caller must pass the type that
 * matches the id.
 */
package dev.landarex.core.present;

import dev.landarex.core.probe.HeartbeatCodec;
import dev.landarex.core.probe.HostResult;
import dev.landarex.core.probe.PowerStatement;
import dev.landarex.core.probe.ProbeStage;
import dev.landarex.core.probe.ReachabilityReport;

import kotlin.jvm.functions.Function1;

public final class VehicleFieldValueMapper implements Function1 {
    /**
     * Decides both which method runs and which argument type invoke will cast to; set once, never
     * range-checked.
     */
    public final int lambdaId;

    /**
     * Any int is accepted. Ids outside 0..28 all land in the default case, which expects a
     * HostResult rather than a VehicleReadout.
     */
    public VehicleFieldValueMapper(int i) {
        this.lambdaId = i;
    }

    // Dispatches to the lambda selected by lambdaId; the argument type depends on the case.
    @Override
    public final Object invoke(Object argument) {
        Object result = null;
        int i = this.lambdaId;
        // Unlike a single up-front cast, casting inside each case lets one class serve several
        // argument types. The cost is that a mismatch, such as a VehicleReadout passed with id 25,
        // only fails at call time with ClassCastException.
        switch (i) {
            case 0:
                result = VehicleField.$r8$lambda$ipzOPArlgyHCyn1aM6vUP6JrlvU((VehicleReadout) argument);
                break;
            case 1:
                result = VehicleField.$r8$lambda$iKs1LyxP3EsYG4LOLZ_qhNJQqHY((VehicleReadout) argument);
                break;
            case 2:
                result = VehicleField.$r8$lambda$jGb8AfAko5yl8Tnc0_z2UE93X20((VehicleReadout) argument);
                break;
            case 3:
                result = VehicleField.$r8$lambda$kvByI7oxynHNLwbKo4y6lJ_56iE((VehicleReadout) argument);
                break;
            case 4:
                result = VehicleField.$r8$lambda$8In_8cjtkIRlsSyIfOP0XVHmXqw((VehicleReadout) argument);
                break;
            case 5:
                result = VehicleField.$r8$lambda$ZgOXTXwz5LA2PGOCjqqfrB5etFE((VehicleReadout) argument);
                break;
            case 6:
                result = VehicleField.$r8$lambda$FbcXk7olKVFANgiqPAwNpdSjKAw((VehicleReadout) argument);
                break;
            case 7:
                result = VehicleField.$r8$lambda$TW4uMkDSLw8XOXdbu8iH4tEyg_U((VehicleReadout) argument);
                break;
            case 8:
                result = VehicleField.$r8$lambda$qngQ8xC52_BGz4T3i1PrSU53sQo((VehicleReadout) argument);
                break;
            case 9:
                result = VehicleField.$r8$lambda$RtPgu3FogloBCUMESf7YCHjgGSU((VehicleReadout) argument);
                break;
            case 10:
                result = VehicleField.$r8$lambda$K2DdyQQYobGsXoAKV_itJhI9Wqc((VehicleReadout) argument);
                break;
            case 11:
                result = VehicleField.$r8$lambda$PADzE9d7lqTh42zGuYOACUybJU4((VehicleReadout) argument);
                break;
            case 12:
                result = VehicleField.$r8$lambda$dwU4fLXarGPXUBkJGNKmvwsIcAI((VehicleReadout) argument);
                break;
            case 13:
                result = VehicleField.$r8$lambda$xmqnT8nRIAGjKr_Y0Mkb_tyFfXE((VehicleReadout) argument);
                break;
            case 14:
                result = VehicleField.$r8$lambda$hlEXoiujUcCavUfAJfjfwZaNTNs((VehicleReadout) argument);
                break;
            case 15:
                result = VehicleField.$r8$lambda$pJzJhJgIJJqzwvQPnIWjauEqB2U((VehicleReadout) argument);
                break;
            case 16:
                result = VehicleField.$r8$lambda$YwIPJT500QicleiO0ePJkANkUic((VehicleReadout) argument);
                break;
            case 17:
                result = VehicleField.$r8$lambda$scVUvBmcgGf_YnJ4MNkerLcsnxc((VehicleReadout) argument);
                break;
            case 18:
                result = VehicleField.$r8$lambda$cXEXvyY8lIGHOgBiEZMbvAI_lOY((VehicleReadout) argument);
                break;
            case 19:
                result = VehicleField.$r8$lambda$gHlwoWtBRZ6alyfiFQ6_GzJC0GU((VehicleReadout) argument);
                break;
            case 20:
                result = VehicleField.$r8$lambda$S0L_Y5Jz911y67aUFUvYn4xA9K8((VehicleReadout) argument);
                break;
            case 21:
                result = VehicleField.$r8$lambda$sQzQnV7X8EYN0iUwXOXaQcLSmlw((VehicleReadout) argument);
                break;
            case 22:
                result = VehicleField.$r8$lambda$sAAE8lzgDwvE8cnXWxmC_9y0n3M((VehicleReadout) argument);
                break;
            case 23:
                result = VehicleField.$r8$lambda$POcIdCV0Yz1HGQaGFuBj4528Gyg((VehicleReadout) argument);
                break;
            case 24:
                result = VehicleField.$r8$lambda$0QOB7Kl2iBAUkDwl7h9L_8UDYZU((VehicleReadout) argument);
                break;
            case 25:
                // The one case that takes a String instead of a domain object.
                result = HeartbeatCodec.$r8$lambda$55yIlxMsqESLggyRkGf0xLV5A9s((String) argument);
                break;
            case 26:
                // The argument here must be a ProbeStage.
                result = PowerStatement.$r8$lambda$_99sKg3ibAvu2GCljn4zhdvEazc((ProbeStage) argument);
                break;
            case 27:
                // Cases 27, 28 and the default all take a HostResult but call three different
                // ReachabilityReport methods.
                result = ReachabilityReport.$r8$lambda$NeaAQUjZPbpIS1rTdvb4qcxbLDw((HostResult) argument);
                break;
            case 28:
                result = ReachabilityReport.$r8$lambda$T53_zm94_0jnG_WGziM64ubw0NA((HostResult) argument);
                break;
            default:
                // Also reached by any negative id or any id above 28, so such an id with a
                // VehicleReadout argument fails the HostResult cast.
                result = ReachabilityReport.$r8$lambda$pnc8ce1x0rPERsxLM_C2lb1cfMo((HostResult) argument);
                break;
        }
        // Returns the callee's result unchanged as Object; callers cast it to the type that the
        // chosen method produces.
        return result;
    }
}
