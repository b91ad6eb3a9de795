/*
 * Dagger provider for VehicleServiceName, with no inputs. create always hands back the one factory
 * stored in InstanceHolder. get asks AppModule.vehicleServiceName each time and throws if the
 * result is null rather than returning it.
 */
package dev.landarex.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import dev.landarex.car.VehicleServiceName;


public final class AppModule_VehicleServiceNameFactory implements Provider {

    public static final class InstanceHolder {
        private static final AppModule_VehicleServiceNameFactory INSTANCE = new AppModule_VehicleServiceNameFactory();

        private InstanceHolder() {
        }
    }

    @Override
    public VehicleServiceName get() {
        return vehicleServiceName();
    }

    public static AppModule_VehicleServiceNameFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static VehicleServiceName vehicleServiceName() {
        VehicleServiceName vehicleServiceName = AppModule.INSTANCE.vehicleServiceName();
        Preconditions.checkNotNullFromProvides(vehicleServiceName);
        return vehicleServiceName;
    }
}
