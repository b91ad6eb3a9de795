/*
 * Names for reaching an event manager by string: the "auto" service, getInstance, listener
 * registration and removal, containsId and the two callback methods.
 */
package dev.landarex.core.bydauto;

public final class BydAutoPushApi {
    public static final String CONTAINS_ID = "containsId";
    public static final String DEVICE_MANAGER_SERVICE = "auto";
    public static final String GET_INSTANCE = "getInstance";
    /**
     * A field name; the rest name methods or the service.
     */
    public static final String LISTENER_MAP_FIELD = "mIBYDAutoListenerMap";
    public static final BydAutoPushApi INSTANCE = new BydAutoPushApi();
    public static final String ON_DATA_EVENT_CHANGED = "onDataEventChanged";
    public static final String ON_ERROR = "onError";
    public static final String REGISTER_LISTENER = "registerListener";
    public static final String UNREGISTER_LISTENER = "unregisterListener";

    private BydAutoPushApi() {
    }
}
