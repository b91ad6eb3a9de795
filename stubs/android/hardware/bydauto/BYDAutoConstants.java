// Stands for the car's android.hardware.bydauto.BYDAutoConstants: the BYDAUTO_DEVICE_* ids of the car's
// devices (core/bydauto/BydAutoDevices.KNOWN_DEVICE_IDS), which core/bydauto/CatalogueHarvester lists
// as the catalogue's Device lines.
package android.hardware.bydauto;

public final class BYDAutoConstants {
    private BYDAutoConstants() {}

}
