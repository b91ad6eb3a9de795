// Stands for the head unit's service manager as far as the car goes: it holds the services that
// the car registers (the vehicle service `autoservice`, see VehicleServiceStub), so that
// ServiceManager.getService(name) finds them in this process, and answers every other name as
// Robolectric's own ShadowServiceManager does. The helper's own addService is refused silently,
// as on a head unit where SELinux keeps a shell-started process out of the service manager.
// Tests that use the car's stand-in run with @Config(shadows = ShadowServiceManagerStub.class).
package dev.landarex.stubs;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowServiceManagerStub extends ShadowServiceManager {

    private static final Map<String, IBinder> CAR = new ConcurrentHashMap<>();

    /** Registers a service of the car under [name]. */
    public static void register(String name, IBinder binder) {
        CAR.put(name, binder);
    }

    public static void unregister(String name) {
        CAR.remove(name);
    }

    /** The car's service [name], or null. */
    public static IBinder lookUp(String name) {
        return CAR.get(name);
    }

    public static boolean registered(String name) {
        return CAR.containsKey(name);
    }

    public static List<String> names() {
        return new ArrayList<>(CAR.keySet());
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder car = CAR.get(name);
        return car != null ? car : ShadowServiceManager.getService(name);
    }

    @Implementation
    protected static IBinder checkService(String name) {
        IBinder car = CAR.get(name);
        return car != null ? car : ShadowServiceManager.checkService(name);
    }

    @Implementation
    protected static void addService(String name, IBinder service) {}

    @Implementation
    protected static IBinder waitForService(String name) throws InterruptedException {
        IBinder car = CAR.get(name);
        return car != null ? car : ShadowServiceManager.waitForService(name);
    }

    @Implementation
    protected static IBinder waitForDeclaredService(String name) throws InterruptedException {
        IBinder car = CAR.get(name);
        return car != null ? car : ShadowServiceManager.waitForDeclaredService(name);
    }

    @Implementation
    protected static boolean isDeclared(String name) {
        return CAR.containsKey(name) || ShadowServiceManager.isDeclared(name);
    }

    @Implementation
    protected static String[] listServices() throws RemoteException {
        List<String> all = new ArrayList<>(Arrays.asList(ShadowServiceManager.listServices()));
        all.addAll(CAR.keySet());
        return all.toArray(new String[0]);
    }

    @Implementation
    protected static void initServiceCache(Map<String, IBinder> cache) {
        ShadowServiceManager.initServiceCache(cache);
    }

    @Resetter
    public static synchronized void reset() {
        CAR.clear();
        ShadowServiceManager.reset();
    }
}
