// Stands for the car's android.hardware.bydauto.BYDAutoDeviceFeaturesMap: getFeatureIdsFromDevice(device)
// gives the feature ids a device offers (core/bydauto/CatalogueHarvester.featureIdsForDevice), here
// those of BYDAutoFeatureIds that the app reads.
package android.hardware.bydauto;

import java.util.HashMap;
import java.util.Map;

public final class BYDAutoDeviceFeaturesMap {
    private BYDAutoDeviceFeaturesMap() {}

    private static final Map<Integer, int[]> FEATURES = new HashMap<>();

    static {
        FEATURES.put(1000, new int[] {702545928, 702545932, 702545944, 702545948, 711983128, 711983132, 1031798832, 1031798840, 1077936144, 1077936146, 1077936148, 1077936150, 1077936152, 1077936156, 1077936168, 1077936184});
        FEATURES.put(1001, new int[] {627542, 692060168, 692060170, 692060172, 692060174, 692060188, 947912728, 947912736, 947912752, 1074790416, 1101004808, 1101004824, 1101004826, 1128267816, 1156579344, 1267728400});
        FEATURES.put(1004, new int[] {950009864, 950009866, 950009868, 950009900, 1231040528});
        FEATURES.put(1006, new int[] {555745294, 874512420});
        FEATURES.put(1007, new int[] {710934572, 1246797848, 1246797860, 1246797872, 1246797884});
        FEATURES.put(1009, new int[] {-1728053169, 89128973, 666894360, 876609560, 876609586, 876609592, 1145045000, 1145045016, 1186988040, 1186988056});
        FEATURES.put(1011, new int[] {555745336});
        FEATURES.put(1012, new int[] {339738656, 621805576, 1141899272});
        FEATURES.put(1013, new int[] {-1807745016, 874512392, 874512400});
        FEATURES.put(1014, new int[] {402653200, 877658136, 1032871984, 1145045032, 1145045048, 1147142160, 1147142192, 1148190736, 1148190752, 1246761008, 1246765072, 1246777400});
        FEATURES.put(1016, new int[] {-1728052956, -1728052952, -1728052948, -1728052944});
        FEATURES.put(1023, new int[] {315621408});
        FEATURES.put(1032, new int[] {1081081864});
        FEATURES.put(1039, new int[] {1134559256, 1154482184, 1154482192, 1155530760, 1155530768});
        FEATURES.put(1042, new int[] {824180758, 824180760, 824180762, 824180764, 824180800});
        FEATURES.put(1043, new int[] {315621396});
        FEATURES.put(1046, new int[] {321912862, 1336934438});
        FEATURES.put(1047, new int[] {1011875887});
    }

    public static int[] getFeatureIdsFromDevice(int device) {
        int[] fids = FEATURES.get(device);
        return fids == null ? new int[0] : fids.clone();
    }
}
