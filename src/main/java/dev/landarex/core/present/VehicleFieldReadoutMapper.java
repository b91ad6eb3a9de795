/*
 * Maps a VehicleReadout to a value by calling one of thirty VehicleField static methods, chosen by
 * the integer fixed at construction. Ids 0 to 28 each call their own method, and every other int
 * falls through to the default method.
 */
package dev.landarex.core.present;

import kotlin.jvm.functions.Function1;

public final class VehicleFieldReadoutMapper implements Function1 {
    /**
     * Set once in the constructor and never changed, so each instance always calls the same
     * method; no range check is made here or in invoke.
     */
    public final int lambdaId;

    /**
     * Accepts any int. An id outside 0..28 is not rejected; it silently selects the default
     * method.
     */
    public VehicleFieldReadoutMapper(int i) {
        this.lambdaId = i;
    }

    // Dispatches to the VehicleField lambda selected by lambdaId.
    @Override
    public final Object invoke(Object argument) {
        Object result = null;
        int i = this.lambdaId;
        // The cast happens before the switch, so every id requires a VehicleReadout (or null). Any
        // other argument type throws ClassCastException whatever lambdaId is.
        VehicleReadout readout = (VehicleReadout) argument;
        switch (i) {
            case 0:
                result = VehicleField.$r8$lambda$A17S4pxf5CEiWyRpCI_TD99D22g(readout);
                break;
            case 1:
                result = VehicleField.$r8$lambda$4sfNV3YEr4jyo9Uok7vPOb5Mav8(readout);
                break;
            case 2:
                result = VehicleField.$r8$lambda$4mX1G7dNq_slqTnvEmNBtC8og68(readout);
                break;
            case 3:
                result = VehicleField.$r8$lambda$p26GcgawbypWwvoXraSeeQ2oOKE(readout);
                break;
            case 4:
                result = VehicleField.$r8$lambda$n3vWIsvj29Oadywh64pLM8uzj4o(readout);
                break;
            case 5:
                result = VehicleField.$r8$lambda$7ju7787HlbXl4knbmGmnvAIHk74(readout);
                break;
            case 6:
                result = VehicleField.$r8$lambda$VoVVviICvvLiu0bW0h8x5aP1jn4(readout);
                break;
            case 7:
                result = VehicleField.$r8$lambda$caIaFAtVsBFMOP3T9Hz6Bqcfcr4(readout);
                break;
            case 8:
                result = VehicleField.$r8$lambda$7CVbZRRpdEkOXK3wdgIG67Aw9Yk(readout);
                break;
            case 9:
                result = VehicleField.$r8$lambda$3ifAaqtyqItMerIs2L3VB7RZUQM(readout);
                break;
            case 10:
                result = VehicleField.$r8$lambda$UJDxhsLLrhrxTPW06o_l3wU76Vc(readout);
                break;
            case 11:
                result = VehicleField.$r8$lambda$wRWPtxfTrcoP8wA8GneWWocsH_o(readout);
                break;
            case 12:
                result = VehicleField.$r8$lambda$wnLQFNw3dUJ6yW7f59EPFWXfX3M(readout);
                break;
            case 13:
                result = VehicleField.$r8$lambda$risfBSOES_xa9Jc6WzLumypAiNA(readout);
                break;
            case 14:
                result = VehicleField.$r8$lambda$huuNTWZ0w4A0B_dgSn_YSfGtglA(readout);
                break;
            case 15:
                result = VehicleField.$r8$lambda$5yu4pKoQPTXQ_gFYR9vOtoYDVqs(readout);
                break;
            case 16:
                result = VehicleField.$r8$lambda$OmqjtQcMxmA8seOCtlOaYq_4EVo(readout);
                break;
            case 17:
                result = VehicleField.$r8$lambda$d2TmVBiBBwfMMQQoYRkL0aNaRik(readout);
                break;
            case 18:
                result = VehicleField.$r8$lambda$4nZQHiukROg0S2FTxckipLt8JU4(readout);
                break;
            case 19:
                result = VehicleField.$r8$lambda$O1fZGqY5C2gjhXGHFac90yW3OUI(readout);
                break;
            case 20:
                result = VehicleField.$r8$lambda$NVTtKLRazxZNo1ao7OVQryOYhk4(readout);
                break;
            case 21:
                result = VehicleField.$r8$lambda$UvdHOxG_vvRKMCk7jlC3sphXG3U(readout);
                break;
            case 22:
                result = VehicleField.$r8$lambda$CImhk3QU1Mi4kuD1qnLs0uwjrpQ(readout);
                break;
            case 23:
                result = VehicleField.$r8$lambda$3yGed6X0tJlgC_UbmDiQ3L5m3mQ(readout);
                break;
            case 24:
                result = VehicleField.$r8$lambda$wYjkANe_a7LBhqnesHxI3AJTeug(readout);
                break;
            case 25:
                result = VehicleField.$r8$lambda$dGcUantIvYKkhStyRedrkd7zl9g(readout);
                break;
            case 26:
                result = VehicleField.$r8$lambda$ZvryOK9L9hDShDT4JWZDv06By5c(readout);
                break;
            case 27:
                result = VehicleField.$r8$lambda$Cc0bpuiK2p5yxJRlWek3UrJeAjc(readout);
                break;
            case 28:
                result = VehicleField.$r8$lambda$MdofVlUpn9OTBDY4JXLgC9ldXDU(readout);
                break;
            // Catches 29 and also any negative or larger id. For example, lambdaId values 29, -1
            // and 100 all call this same method.
            default:
                result = VehicleField.$r8$lambda$pAI7VcqSK69_Xdduw1aqJS7FBhw(readout);
                break;
        }
        // The callee's result is returned unchanged as Object, so a primitive it produced arrives
        // boxed and the caller must cast it back.
        return result;
    }
}
