/*
 * Defines the binder contract between the app and the helper process: one interface of 58 methods,
 * a Stub that receives calls in the helper, and a Proxy the app calls through. A Proxy method
 * writes the interface token and its arguments into a Parcel, transacts with that method's code
 * and blocks for the reply. The Stub's onTransact checks the token, reads the arguments back in
 * the same order, runs its own method and writes a no-exception marker and then the result. Both
 * sides must agree on the descriptor, every transaction code and the order of every argument.
 */
package dev.landarex.helper;

/**
 * The app's binder interface to the privileged helper process, in the form the AIDL compiler
 * generates. The helper side is {@link HelperService}; the app holds a {@link Stub.Proxy}.
 */
public interface IVehicleHelper extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements dev.landarex.helper.IVehicleHelper
  {
    /** Construct the stub at attach it to the interface. */
    @SuppressWarnings("this-escape")
    public Stub()
    {
      // Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
      // find it. A caller in the same process therefore gets this object back and calls it
      // directly, with no Parcel and no transaction. Without this line every caller would be
      // handed a Proxy, even one in the helper itself.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an dev.landarex.helper.IVehicleHelper interface,
     * generating a proxy if needed.
     */
    public static dev.landarex.helper.IVehicleHelper asInterface(android.os.IBinder obj)
    {
      // A null binder yields null, not a Proxy. HelperBinderChannel guards each use of the result
      // with a safe call, so a null here just means no helper interface.
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface returns an object only when the binder lives in this process and was
      // attached under DESCRIPTOR. For the helper's binder as seen from the app, it returns null
      // and the code falls through to building a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof test covers an object attached under the same descriptor but of another
      // type. Such an object is not cast; it falls through to the Proxy branch instead.
      if (((iin!=null)&&(iin instanceof dev.landarex.helper.IVehicleHelper))) {
        return ((dev.landarex.helper.IVehicleHelper)iin);
      }
      // No Proxy is cached: each call with a remote binder builds a new one. Two calls on the same
      // binder give two Proxy objects that share one remote.
      return new dev.landarex.helper.IVehicleHelper.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      // The Stub is itself the binder that is handed to other processes. A Proxy in the app wraps
      // a reference to this same object.
      return this;
    }
    /**
     * Runs in the helper once for each incoming call. Returning true tells Binder the code was
     * handled and the reply parcel is complete; the value returned by default is passed through as
     * it is.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Only codes in the FIRST..LAST_CALL_TRANSACTION range carry an interface token. System
      // codes such as INTERFACE_TRANSACTION have none, so checking them would fail.
      // enforceInterface throws SecurityException when the caller wrote a different descriptor.
      // For example, a binder of another interface sending code 2 is refused here before anything
      // is read as a ping.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        // INTERFACE_TRANSACTION asks which interface this binder implements. Answering with
        // DESCRIPTOR is what makes getInterfaceDescriptor work on a remote reference to this
        // binder.
        case INTERFACE_TRANSACTION:
        {
          // This returns at once and skips the second switch. The reply holds only the descriptor
          // string, with no exception marker.
          reply.writeString(descriptor);
          return true;
        }
      }
      // Each case below reads its arguments in exactly the order the matching Proxy method wrote
      // them. It then calls the implementation and writes the no-exception marker before the
      // result. A case that ends with break reaches the final return true.
      switch (code)
      {
        case TRANSACTION_subscribe:
        {
          int[] _arg0;
          // createIntArray reads a length and then that many ints. A null array, which the caller
          // writes as length -1, arrives here as null.
          _arg0 = data.createIntArray();
          dev.landarex.helper.IVehicleEventSink _arg1;
          // The sink arrives as a binder reference. Stub.asInterface wraps it so the helper can
          // call back into the app through the sink. A null sink written by the Proxy comes back
          // as null and passes to subscribe as null.
          _arg1 = dev.landarex.helper.IVehicleEventSink.Stub.asInterface(data.readStrongBinder());
          int[] _result = this.subscribe(_arg0, _arg1);
          // writeNoException must precede the result, because the Proxy's readException consumes
          // that header before reading the array. Writing the array first would make the Proxy
          // take its length as the exception status.
          reply.writeNoException();
          reply.writeIntArray(_result);
          break;
        }
        case TRANSACTION_ping:
        {
          // ping takes no arguments. Its reply is just the marker followed by the int the
          // implementation returns.
          int _result = this.ping();
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_buildIdentity:
        {
          // HelperMain hands HelperService the --build option as buildIdentity. This transaction
          // replies with whatever string the implementation returns for it.
          java.lang.String _result = this.buildIdentity();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_featureIdsForDevice:
        {
          int _arg0;
          // One int in and an int array out. The array may be null, in which case writeIntArray
          // writes a length of -1.
          _arg0 = data.readInt();
          int[] _result = this.featureIdsForDevice(_arg0);
          reply.writeNoException();
          reply.writeIntArray(_result);
          break;
        }
        case TRANSACTION_readOne:
        {
          // All three arguments are ints, so swapping two readInt calls here or two writeInt calls
          // in the Proxy would compile and run yet pass the wrong values. Order is the only thing
          // that tells code, arg1 and arg2 apart.
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int[] _result = this.readOne(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeIntArray(_result);
          break;
        }
        case TRANSACTION_readMany:
        {
          int[] _arg0;
          // Like subscribe's first argument, a null ids array comes through as null rather than as
          // an empty array.
          _arg0 = data.createIntArray();
          int[] _result = this.readMany(_arg0);
          reply.writeNoException();
          reply.writeIntArray(_result);
          break;
        }
        case TRANSACTION_writeOne:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          // writeOne has the same wire shape as readOne: three ints in and an int array out. Only
          // the transaction code tells the two apart.
          int[] _result = this.writeOne(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeIntArray(_result);
          break;
        }
        case TRANSACTION_readFeatureText:
        {
          java.lang.String _arg0;
          // A string followed by two ints. A null name written by the Proxy reads back as null.
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          java.lang.String _result = this.readFeatureText(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_catalogueBegin:
        {
          // catalogueBegin takes no arguments and returns a single int.
          int _result = this.catalogueBegin();
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_catalogueChunk:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          // The bytes are fetched in pieces by offset and maxLength rather than whole, so each
          // reply is bounded by the requested maxLength. A null result is written as length -1 and
          // read back as null by createByteArray.
          byte[] _result = this.catalogueChunk(_arg0, _arg1);
          reply.writeNoException();
          reply.writeByteArray(_result);
          break;
        }
        case TRANSACTION_registerClient:
        {
          android.os.IBinder _arg0;
          // The client binder is read as a plain IBinder with no interface wrapper. HelperMain
          // wires client registration to stopping the announcer and client death to resuming it.
          _arg0 = data.readStrongBinder();
          this.registerClient(_arg0);
          // registerClient returns nothing, so the reply carries only the marker. The Proxy still
          // reads it, to learn whether an exception was reported.
          reply.writeNoException();
          break;
        }
        case TRANSACTION_climateKeyPress:
        {
          int _arg0;
          // Two ints in the order key, action. The reply is one int.
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _result = this.climateKeyPress(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_climateKeyState:
        {
          int _arg0;
          _arg0 = data.readInt();
          // One int in and one int out.
          int _result = this.climateKeyState(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_clusterCreateVirtualDisplay:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          int _arg4;
          _arg4 = data.readInt();
          android.view.Surface _arg5;
          // A Surface is optional: the int before it is 1 when a Surface follows and 0 for null.
          // Only in the first case is Surface.CREATOR asked to read one. For example, a null
          // surface on the Proxy side writes a bare 0, so _arg5 is null and nothing more is read.
          if ((0!=data.readInt())) {
            _arg5 = android.view.Surface.CREATOR.createFromParcel(data);
          }
          else {
            _arg5 = null;
          }
          // The six arguments reach the implementation in the order name, width, height,
          // densityDpi, flags, surface. The Proxy writes them in the same order.
          int _result = this.clusterCreateVirtualDisplay(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_clusterSetProjectionMode:
        {
          boolean _arg0;
          // A boolean travels as an int, and any non-zero value reads as true. The Proxy writes 1
          // or 0.
          _arg0 = (0!=data.readInt());
          int _result = this.clusterSetProjectionMode(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_clusterSystemProperty:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          // One string in and one string out; either may be null.
          java.lang.String _result = this.clusterSystemProperty(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_helperSelfTest:
        {
          // No arguments. The reply is the string the implementation returns.
          java.lang.String _result = this.helperSelfTest();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterReleaseVirtualDisplay:
        {
          int _arg0;
          _arg0 = data.readInt();
          boolean _result = this.clusterReleaseVirtualDisplay(_arg0);
          reply.writeNoException();
          // Boolean results go back as 1 or 0. The Proxy reads any non-zero value as true.
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_clusterSetVirtualDisplaySurface:
        {
          int _arg0;
          _arg0 = data.readInt();
          android.view.Surface _arg1;
          // The same presence flag as in clusterCreateVirtualDisplay: 0 means no Surface follows
          // and the implementation receives null.
          if ((0!=data.readInt())) {
            _arg1 = android.view.Surface.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          boolean _result = this.clusterSetVirtualDisplaySurface(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_clusterOverrideDensity:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          // Two ints in the order displayId, densityDpi. The reply is one int.
          int _result = this.clusterOverrideDensity(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_clusterResetDensity:
        {
          int _arg0;
          _arg0 = data.readInt();
          // One int in and one int out.
          int _result = this.clusterResetDensity(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_clusterReadPanelRegister:
        {
          int _arg0;
          _arg0 = data.readInt();
          // One int in and an int array out; a null array travels as length -1.
          int[] _result = this.clusterReadPanelRegister(_arg0);
          reply.writeNoException();
          reply.writeIntArray(_result);
          break;
        }
        case TRANSACTION_clusterWritePanelRegister:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          // Two ints in the order register, value. Swapping them would still parse, since both are
          // ints.
          int _result = this.clusterWritePanelRegister(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_clusterSetWindowingMode:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          // Two ints in the order taskId, windowingMode. The reply is one int.
          int _result = this.clusterSetWindowingMode(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_clusterSetTaskBounds:
        {
          int _arg0;
          _arg0 = data.readInt();
          int[] _arg1;
          // The bounds array may be null and reaches the implementation as null. Its length is not
          // checked here.
          _arg1 = data.createIntArray();
          boolean _result = this.clusterSetTaskBounds(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_clusterFocusTask:
        {
          int _arg0;
          _arg0 = data.readInt();
          // One int in and a boolean out, written as 1 or 0.
          boolean _result = this.clusterFocusTask(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_clusterRegisteredServices:
        {
          // No arguments. The reply is a string.
          java.lang.String _result = this.clusterRegisteredServices();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterLaunch:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int[] _arg3;
          _arg3 = data.createIntArray();
          int _arg4;
          _arg4 = data.readInt();
          // Five arguments in the order component, displayId, windowingMode, bounds, flags.
          // clusterLaunchOutcome uses the same order but returns a string instead of an int.
          int _result = this.clusterLaunch(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_clusterListDisplays:
        {
          // No arguments. The reply is a string.
          java.lang.String _result = this.clusterListDisplays();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterDisplaySnapshot:
        {
          // No arguments. The reply is a string.
          java.lang.String _result = this.clusterDisplaySnapshot();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterFindTask:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          // One string in and one string out.
          java.lang.String _result = this.clusterFindTask(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterRemoveTask:
        {
          int _arg0;
          _arg0 = data.readInt();
          // One int in and a boolean out, written as 1 or 0.
          boolean _result = this.clusterRemoveTask(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_clusterMoveTaskToDisplay:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          // Two ints in the order taskId, displayId. The result is written as 1 or 0.
          boolean _result = this.clusterMoveTaskToDisplay(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_clusterGrantAppOps:
        {
          // No arguments. The boolean result is written as 1 or 0. clusterGrantAppOpsOutcome, code
          // 47, is the string-returning call with the same empty argument list.
          boolean _result = this.clusterGrantAppOps();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_clusterEnableAccessibilityService:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          // One string in and a boolean out. clusterEnableAccessibilityServiceOutcome takes the
          // same string under code 44 and returns a string.
          boolean _result = this.clusterEnableAccessibilityService(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_clusterStartDashboardActivity:
        {
          int _arg0;
          _arg0 = data.readInt();
          // One int in and a string out.
          java.lang.String _result = this.clusterStartDashboardActivity(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_diagnostics:
        {
          // No arguments. The reply is a string.
          java.lang.String _result = this.diagnostics();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_languageReadout:
        {
          // No arguments. The reply is a string.
          java.lang.String _result = this.languageReadout();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_languageConfigUpdate:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          // One string in and one string out.
          java.lang.String _result = this.languageConfigUpdate(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_languageSetPersistLocale:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          // One string in and one string out.
          java.lang.String _result = this.languageSetPersistLocale(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterWriteGlobalSettingOutcome:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          // The arguments are key then value. The same pair is read under
          // clusterWriteGlobalSetting, code 41, which returns a boolean instead of a string.
          java.lang.String _result = this.clusterWriteGlobalSettingOutcome(_arg0, _arg1);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterWriteGlobalSetting:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          // The result is written as 1 or 0. This is code FIRST_CALL_TRANSACTION + 41, that is 42,
          // one above its string-returning twin at 41.
          boolean _result = this.clusterWriteGlobalSetting(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          break;
        }
        case TRANSACTION_clusterReadGlobalSettingOutcome:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          // One string in and one string out. clusterReadGlobalSetting, code 43, takes the same
          // key and returns an int.
          java.lang.String _result = this.clusterReadGlobalSettingOutcome(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterReadGlobalSetting:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          // The int result is written without a presence flag, so a caller cannot tell a missing
          // value from any particular int through this call alone.
          int _result = this.clusterReadGlobalSetting(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_clusterEnableAccessibilityServiceOutcome:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          // One string in and one string out.
          java.lang.String _result = this.clusterEnableAccessibilityServiceOutcome(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterDeleteGlobalSettingOutcome:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          // One string in and one string out.
          java.lang.String _result = this.clusterDeleteGlobalSettingOutcome(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterPanelWindows:
        {
          int _arg0;
          _arg0 = data.readInt();
          // One int in and a string out.
          java.lang.String _result = this.clusterPanelWindows(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterGrantAppOpsOutcome:
        {
          // No arguments. The reply is a string.
          java.lang.String _result = this.clusterGrantAppOpsOutcome();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterCreateVirtualDisplayOutcome:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          int _arg4;
          _arg4 = data.readInt();
          android.view.Surface _arg5;
          // The same nullable Surface encoding as in clusterCreateVirtualDisplay. The six
          // arguments are read in the same order, and only the result type differs.
          if ((0!=data.readInt())) {
            _arg5 = android.view.Surface.CREATOR.createFromParcel(data);
          }
          else {
            _arg5 = null;
          }
          java.lang.String _result = this.clusterCreateVirtualDisplayOutcome(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_clusterLaunchOutcome:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int[] _arg3;
          _arg3 = data.createIntArray();
          int _arg4;
          _arg4 = data.readInt();
          // The same five arguments as clusterLaunch, read in the same order. A null bounds array
          // arrives as null.
          java.lang.String _result = this.clusterLaunchOutcome(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_assistantReadout:
        {
          // No arguments. The reply is a string.
          java.lang.String _result = this.assistantReadout();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_assistantWrite:
        {
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          java.lang.String _arg2;
          _arg2 = data.readString();
          // Three strings read in the order direction, app, short_. All three share a type, so
          // their order is all that keeps them apart.
          java.lang.String _result = this.assistantWrite(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_carTextsBegin:
        {
          java.lang.String[] _arg0;
          // createStringArray reads a length and then that many strings. A null array arrives as
          // null.
          _arg0 = data.createStringArray();
          java.lang.String _result = this.carTextsBegin(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_carTextsChunk:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          // Bytes are fetched by offset and maxLength in the same pattern as catalogueChunk, with
          // a null result written as length -1.
          byte[] _result = this.carTextsChunk(_arg0, _arg1);
          reply.writeNoException();
          reply.writeByteArray(_result);
          break;
        }
        case TRANSACTION_vinCandidates:
        {
          // No arguments. The reply is a string.
          java.lang.String _result = this.vinCandidates();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_vinCloudProperty:
        {
          // No arguments. The reply is a string.
          java.lang.String _result = this.vinCloudProperty();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_adbHealthReadout:
        {
          // No arguments. The reply is a string.
          java.lang.String _result = this.adbHealthReadout();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_adbPersistClassicPort:
        {
          // No arguments. The reply is a string.
          java.lang.String _result = this.adbPersistClassicPort();
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        default:
        {
          // Codes not listed here go to Binder's own handling, and its result is returned
          // directly. For a code it does not know it returns false, and the caller learns the call
          // was not handled.
          return super.onTransact(code, data, reply, flags);
        }
      }
      // Reached only through a case's break. Every handled call code therefore reports success to
      // Binder here.
      return true;
    }
    /**
     * The app's side of each call: it holds the remote binder and turns each method into one
     * blocking transaction. Its constructor is package-private, so code in other packages obtains
     * one through asInterface.
     */
    public static class Proxy implements dev.landarex.helper.IVehicleHelper
    {
      /**
       * The helper's binder. HelperBinderChannel takes it either by service name or from the
       * announced broadcast, before asInterface wraps it.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        // Returning the remote binder means that writing this Proxy with writeStrongBinder sends
        // the helper's own binder, not a new object.
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        // Answered locally from the constant, without a transaction. This differs from calling
        // getInterfaceDescriptor on mRemote, which asks the helper.
        return DESCRIPTOR;
      }
      @Override public int[] subscribe(int[] ids, dev.landarex.helper.IVehicleEventSink sink) throws android.os.RemoteException
      {
        // Both parcels come from Parcel.obtain's pool. The finally block returns them whether
        // transact succeeds or throws, for example a RemoteException when the helper process has
        // died.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int[] _result;
        try {
          // The token must come first, because the Stub's enforceInterface reads it before any
          // argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeIntArray(ids);
          // Only the sink's binder crosses to the helper. A null sink is written as a null binder,
          // so the Stub sees null.
          _data.writeStrongBinder(((((sink)!=null))?((sink).asBinder()):(null)));
          // Flags 0 make this a two-way call: the calling thread blocks until the helper's
          // onTransact returns and fills the reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_subscribe, _data, _reply, 0);
          // readException rethrows any exception the helper side reported in the reply. The result
          // is read only from a reply that reported none.
          _reply.readException();
          _result = _reply.createIntArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int ping() throws android.os.RemoteException
      {
        // The same pattern as subscribe, with no arguments beyond the token. The int is read after
        // readException has passed the status header.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_ping, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String buildIdentity() throws android.os.RemoteException
      {
        // A null string sent by the helper reads back as null, so callers of buildIdentity receive
        // null rather than an empty string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_buildIdentity, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int[] featureIdsForDevice(int device) throws android.os.RemoteException
      {
        // The device int is the only argument after the token.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(device);
          boolean _status = mRemote.transact(Stub.TRANSACTION_featureIdsForDevice, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createIntArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int[] readOne(int code, int arg1, int arg2) throws android.os.RemoteException
      {
        // Written in the order code, arg1, arg2, which the Stub's readOne case reads back in the
        // same order.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(code);
          _data.writeInt(arg1);
          _data.writeInt(arg2);
          boolean _status = mRemote.transact(Stub.TRANSACTION_readOne, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createIntArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int[] readMany(int[] ids) throws android.os.RemoteException
      {
        // writeIntArray of a null ids writes -1, and the Stub passes null to readMany.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeIntArray(ids);
          boolean _status = mRemote.transact(Stub.TRANSACTION_readMany, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createIntArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int[] writeOne(int code, int arg1, int arg2) throws android.os.RemoteException
      {
        // Shares readOne's wire shape. Only TRANSACTION_writeOne, code 7, routes it to a different
        // case.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(code);
          _data.writeInt(arg1);
          _data.writeInt(arg2);
          boolean _status = mRemote.transact(Stub.TRANSACTION_writeOne, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createIntArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String readFeatureText(java.lang.String name, int offset, int length) throws android.os.RemoteException
      {
        // The name string comes first and then offset and length, the order the Stub reads them.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(name);
          _data.writeInt(offset);
          _data.writeInt(length);
          boolean _status = mRemote.transact(Stub.TRANSACTION_readFeatureText, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int catalogueBegin() throws android.os.RemoteException
      {
        // Only the token is sent. The int result comes back after the status header.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_catalogueBegin, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public byte[] catalogueChunk(int offset, int maxLength) throws android.os.RemoteException
      {
        // Each call fetches at most one piece. Reading the whole catalogue takes repeated calls
        // with a growing offset, each a separate blocking transaction.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        byte[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(offset);
          _data.writeInt(maxLength);
          boolean _status = mRemote.transact(Stub.TRANSACTION_catalogueChunk, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createByteArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void registerClient(android.os.IBinder client) throws android.os.RemoteException
      {
        // HelperBinderChannel.deliver calls this inside runCatching, so a RemoteException thrown
        // from here, for example from a dead helper, is logged there instead of propagating.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The app passes its clientToken binder here. The helper side then holds a reference to
          // an object in the app's process.
          _data.writeStrongBinder(client);
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerClient, _data, _reply, 0);
          // There is no result to read, but readException is still needed so that a failure
          // reported by the helper reaches the caller.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public int climateKeyPress(int key, int action) throws android.os.RemoteException
      {
        // Two ints in the order key, action. The reply is one int.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(key);
          _data.writeInt(action);
          boolean _status = mRemote.transact(Stub.TRANSACTION_climateKeyPress, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int climateKeyState(int key) throws android.os.RemoteException
      {
        // One int in and one int out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(key);
          boolean _status = mRemote.transact(Stub.TRANSACTION_climateKeyState, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int clusterCreateVirtualDisplay(java.lang.String name, int width, int height, int densityDpi, int flags, android.view.Surface surface) throws android.os.RemoteException
      {
        // Six arguments are written in the order the Stub's case reads them. A Surface costs one
        // presence int plus its own parcel data.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(name);
          _data.writeInt(width);
          _data.writeInt(height);
          _data.writeInt(densityDpi);
          _data.writeInt(flags);
          if ((surface)!=null) {
            // The 1 tells the Stub that Surface data follows. writeToParcel with flags 0 then
            // appends it.
            _data.writeInt(1);
            (surface).writeToParcel(_data, 0);
          }
          else {
            // For a null surface only this 0 is written, and the Stub reads no Surface data.
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterCreateVirtualDisplay, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int clusterSetProjectionMode(boolean enabled) throws android.os.RemoteException
      {
        // One boolean argument, sent as an int.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // true becomes 1 and false 0. The Stub's 0!=readInt() turns them back.
          _data.writeInt(((enabled)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterSetProjectionMode, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterSystemProperty(java.lang.String key) throws android.os.RemoteException
      {
        // One string in and one string out; either may be null.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterSystemProperty, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String helperSelfTest() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_helperSelfTest, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean clusterReleaseVirtualDisplay(int displayId) throws android.os.RemoteException
      {
        // One int in and a boolean out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterReleaseVirtualDisplay, _data, _reply, 0);
          _reply.readException();
          // The helper writes 1 for true and 0 for false. For example, a reply of 1 gives true
          // here, and any other non-zero value would too.
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean clusterSetVirtualDisplaySurface(int displayId, android.view.Surface surface) throws android.os.RemoteException
      {
        // The display id comes first and then the optional Surface with its presence int.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          if ((surface)!=null) {
            // Same presence encoding as clusterCreateVirtualDisplay: 1 and then the Surface, or a
            // bare 0.
            _data.writeInt(1);
            (surface).writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterSetVirtualDisplaySurface, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int clusterOverrideDensity(int displayId, int densityDpi) throws android.os.RemoteException
      {
        // Two ints in the order displayId, densityDpi.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          _data.writeInt(densityDpi);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterOverrideDensity, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int clusterResetDensity(int displayId) throws android.os.RemoteException
      {
        // One int in and one int out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterResetDensity, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int[] clusterReadPanelRegister(int register) throws android.os.RemoteException
      {
        // One int in and an int array out, which may be null.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(register);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterReadPanelRegister, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createIntArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int clusterWritePanelRegister(int register, int value) throws android.os.RemoteException
      {
        // Two ints in the order register, value. The Stub reads them in that order.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(register);
          _data.writeInt(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterWritePanelRegister, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int clusterSetWindowingMode(int taskId, int windowingMode) throws android.os.RemoteException
      {
        // Two ints in the order taskId, windowingMode.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(taskId);
          _data.writeInt(windowingMode);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterSetWindowingMode, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean clusterSetTaskBounds(int taskId, int[] bounds) throws android.os.RemoteException
      {
        // The task id comes first and then the bounds array.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(taskId);
          // A null bounds array is written as length -1 and reaches the helper as null. No length
          // is checked on either side.
          _data.writeIntArray(bounds);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterSetTaskBounds, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean clusterFocusTask(int taskId) throws android.os.RemoteException
      {
        // One int in and a boolean out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(taskId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterFocusTask, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterRegisteredServices() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterRegisteredServices, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int clusterLaunch(java.lang.String component, int displayId, int windowingMode, int[] bounds, int flags) throws android.os.RemoteException
      {
        // Five arguments: component, displayId, windowingMode, bounds, flags. clusterLaunchOutcome
        // writes the same five in the same order.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(component);
          _data.writeInt(displayId);
          _data.writeInt(windowingMode);
          // bounds sits between two ints, so a null array still keeps the following flags in
          // place: the -1 length takes exactly one int slot.
          _data.writeIntArray(bounds);
          _data.writeInt(flags);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterLaunch, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterListDisplays() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterListDisplays, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterDisplaySnapshot() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterDisplaySnapshot, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterFindTask(java.lang.String packageName) throws android.os.RemoteException
      {
        // One string in and one string out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterFindTask, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean clusterRemoveTask(int taskId) throws android.os.RemoteException
      {
        // One int in and a boolean out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(taskId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterRemoveTask, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean clusterMoveTaskToDisplay(int taskId, int displayId) throws android.os.RemoteException
      {
        // Two ints in the order taskId, displayId.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(taskId);
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterMoveTaskToDisplay, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean clusterGrantAppOps() throws android.os.RemoteException
      {
        // No arguments. The reply is a boolean.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterGrantAppOps, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean clusterEnableAccessibilityService(java.lang.String service) throws android.os.RemoteException
      {
        // One string in and a boolean out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(service);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterEnableAccessibilityService, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterStartDashboardActivity(int displayId) throws android.os.RemoteException
      {
        // One int in and a string out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterStartDashboardActivity, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String diagnostics() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_diagnostics, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String languageReadout() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_languageReadout, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String languageConfigUpdate(java.lang.String config) throws android.os.RemoteException
      {
        // One string in and one string out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(config);
          boolean _status = mRemote.transact(Stub.TRANSACTION_languageConfigUpdate, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String languageSetPersistLocale(java.lang.String locale) throws android.os.RemoteException
      {
        // One string in and one string out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(locale);
          boolean _status = mRemote.transact(Stub.TRANSACTION_languageSetPersistLocale, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterWriteGlobalSettingOutcome(java.lang.String key, int value) throws android.os.RemoteException
      {
        // The arguments are key then value, sent under code 40. The boolean-returning twin below
        // is sent under code 41.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          _data.writeInt(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterWriteGlobalSettingOutcome, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean clusterWriteGlobalSetting(java.lang.String key, int value) throws android.os.RemoteException
      {
        // The same arguments as the Outcome call above. The reply int is mapped to a boolean, with
        // any non-zero value meaning true.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          _data.writeInt(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterWriteGlobalSetting, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterReadGlobalSettingOutcome(java.lang.String key) throws android.os.RemoteException
      {
        // One string in and one string out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterReadGlobalSettingOutcome, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int clusterReadGlobalSetting(java.lang.String key) throws android.os.RemoteException
      {
        // One string in and an int out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterReadGlobalSetting, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterEnableAccessibilityServiceOutcome(java.lang.String service) throws android.os.RemoteException
      {
        // One string in and one string out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(service);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterEnableAccessibilityServiceOutcome, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterDeleteGlobalSettingOutcome(java.lang.String key) throws android.os.RemoteException
      {
        // One string in and one string out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterDeleteGlobalSettingOutcome, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterPanelWindows(int displayId) throws android.os.RemoteException
      {
        // One int in and a string out.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterPanelWindows, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterGrantAppOpsOutcome() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterGrantAppOpsOutcome, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterCreateVirtualDisplayOutcome(java.lang.String name, int width, int height, int densityDpi, int flags, android.view.Surface surface) throws android.os.RemoteException
      {
        // The same six arguments and Surface encoding as clusterCreateVirtualDisplay. Only the
        // code, 48, and the string result differ.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(name);
          _data.writeInt(width);
          _data.writeInt(height);
          _data.writeInt(densityDpi);
          _data.writeInt(flags);
          if ((surface)!=null) {
            _data.writeInt(1);
            (surface).writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterCreateVirtualDisplayOutcome, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String clusterLaunchOutcome(java.lang.String component, int displayId, int windowingMode, int[] bounds, int flags) throws android.os.RemoteException
      {
        // The same five arguments as clusterLaunch, in the same order. Only the code, 49, and the
        // string result differ.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(component);
          _data.writeInt(displayId);
          _data.writeInt(windowingMode);
          _data.writeIntArray(bounds);
          _data.writeInt(flags);
          boolean _status = mRemote.transact(Stub.TRANSACTION_clusterLaunchOutcome, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String assistantReadout() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_assistantReadout, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String assistantWrite(java.lang.String direction, java.lang.String app, java.lang.String short_) throws android.os.RemoteException
      {
        // Three strings in the order direction, app, short_. Swapping any two would still parse on
        // the helper side.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(direction);
          _data.writeString(app);
          _data.writeString(short_);
          boolean _status = mRemote.transact(Stub.TRANSACTION_assistantWrite, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String carTextsBegin(java.lang.String[] keys) throws android.os.RemoteException
      {
        // writeStringArray writes a length and then each string. A null keys array travels as -1
        // and reaches the helper as null.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStringArray(keys);
          boolean _status = mRemote.transact(Stub.TRANSACTION_carTextsBegin, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public byte[] carTextsChunk(int offset, int maxLength) throws android.os.RemoteException
      {
        // One piece per call, by offset and maxLength, as with catalogueChunk. A null reply array
        // reads back as null.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        byte[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(offset);
          _data.writeInt(maxLength);
          boolean _status = mRemote.transact(Stub.TRANSACTION_carTextsChunk, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createByteArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String vinCandidates() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_vinCandidates, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String vinCloudProperty() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_vinCloudProperty, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String adbHealthReadout() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_adbHealthReadout, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String adbPersistClassicPort() throws android.os.RemoteException
      {
        // No arguments. The reply is a string.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_adbPersistClassicPort, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so subscribe is 1 and ping is 2.
     * The Stub's switch and the Proxy's transact use these same constants. App and helper
     * therefore agree only when both hold the same list, and inserting an entry in the middle
     * shifts every code after it.
     */
    static final int TRANSACTION_subscribe = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_ping = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_buildIdentity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_featureIdsForDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_readOne = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_readMany = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_writeOne = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_readFeatureText = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_catalogueBegin = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_catalogueChunk = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    /**
     * registerClient is FIRST_CALL_TRANSACTION + 10, that is 11. A helper built with a different
     * numbering would read an app's registration as another call.
     */
    static final int TRANSACTION_registerClient = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_climateKeyPress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_climateKeyState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_clusterCreateVirtualDisplay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_clusterSetProjectionMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_clusterSystemProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_helperSelfTest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_clusterReleaseVirtualDisplay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_clusterSetVirtualDisplaySurface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_clusterOverrideDensity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_clusterResetDensity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_clusterReadPanelRegister = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_clusterWritePanelRegister = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
    static final int TRANSACTION_clusterSetWindowingMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
    static final int TRANSACTION_clusterSetTaskBounds = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
    static final int TRANSACTION_clusterFocusTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
    static final int TRANSACTION_clusterRegisteredServices = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
    static final int TRANSACTION_clusterLaunch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
    static final int TRANSACTION_clusterListDisplays = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
    static final int TRANSACTION_clusterDisplaySnapshot = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
    /**
     * Code 31. Each constant is distinct and consecutive, so no two cases in onTransact can
     * collide.
     */
    static final int TRANSACTION_clusterFindTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
    static final int TRANSACTION_clusterRemoveTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 31);
    static final int TRANSACTION_clusterMoveTaskToDisplay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 32);
    static final int TRANSACTION_clusterGrantAppOps = (android.os.IBinder.FIRST_CALL_TRANSACTION + 33);
    static final int TRANSACTION_clusterEnableAccessibilityService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 34);
    static final int TRANSACTION_clusterStartDashboardActivity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 35);
    static final int TRANSACTION_diagnostics = (android.os.IBinder.FIRST_CALL_TRANSACTION + 36);
    static final int TRANSACTION_languageReadout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 37);
    static final int TRANSACTION_languageConfigUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 38);
    static final int TRANSACTION_languageSetPersistLocale = (android.os.IBinder.FIRST_CALL_TRANSACTION + 39);
    static final int TRANSACTION_clusterWriteGlobalSettingOutcome = (android.os.IBinder.FIRST_CALL_TRANSACTION + 40);
    static final int TRANSACTION_clusterWriteGlobalSetting = (android.os.IBinder.FIRST_CALL_TRANSACTION + 41);
    static final int TRANSACTION_clusterReadGlobalSettingOutcome = (android.os.IBinder.FIRST_CALL_TRANSACTION + 42);
    static final int TRANSACTION_clusterReadGlobalSetting = (android.os.IBinder.FIRST_CALL_TRANSACTION + 43);
    static final int TRANSACTION_clusterEnableAccessibilityServiceOutcome = (android.os.IBinder.FIRST_CALL_TRANSACTION + 44);
    static final int TRANSACTION_clusterDeleteGlobalSettingOutcome = (android.os.IBinder.FIRST_CALL_TRANSACTION + 45);
    static final int TRANSACTION_clusterPanelWindows = (android.os.IBinder.FIRST_CALL_TRANSACTION + 46);
    static final int TRANSACTION_clusterGrantAppOpsOutcome = (android.os.IBinder.FIRST_CALL_TRANSACTION + 47);
    static final int TRANSACTION_clusterCreateVirtualDisplayOutcome = (android.os.IBinder.FIRST_CALL_TRANSACTION + 48);
    static final int TRANSACTION_clusterLaunchOutcome = (android.os.IBinder.FIRST_CALL_TRANSACTION + 49);
    static final int TRANSACTION_assistantReadout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 50);
    static final int TRANSACTION_assistantWrite = (android.os.IBinder.FIRST_CALL_TRANSACTION + 51);
    static final int TRANSACTION_carTextsBegin = (android.os.IBinder.FIRST_CALL_TRANSACTION + 52);
    static final int TRANSACTION_carTextsChunk = (android.os.IBinder.FIRST_CALL_TRANSACTION + 53);
    static final int TRANSACTION_vinCandidates = (android.os.IBinder.FIRST_CALL_TRANSACTION + 54);
    static final int TRANSACTION_vinCloudProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 55);
    static final int TRANSACTION_adbHealthReadout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 56);
    /**
     * +57 makes 58 codes in all, from 1 to 58, one for each method declared below. All lie far
     * below LAST_CALL_TRANSACTION, so each passes the range check in onTransact and has its token
     * enforced.
     */
    static final int TRANSACTION_adbPersistClassicPort = (android.os.IBinder.FIRST_CALL_TRANSACTION + 57);
  }
  /**
   * Written by every Proxy call as the interface token, checked by the Stub, and used as the key
   * for attachInterface and queryLocalInterface. Changing it on one side only makes every call
   * fail enforceInterface with a SecurityException.
   */
  public static final java.lang.String DESCRIPTOR = "dev.landarex.helper.IVehicleHelper";
  /**
   * The order of these declarations plays no part on the wire; the constants above decide each
   * code. Every method may throw RemoteException, which a Proxy raises when the transaction fails
   * or the helper reports an exception.
   */
  public int[] subscribe(int[] ids, dev.landarex.helper.IVehicleEventSink sink) throws android.os.RemoteException;
  public int ping() throws android.os.RemoteException;
  public java.lang.String buildIdentity() throws android.os.RemoteException;
  public int[] featureIdsForDevice(int device) throws android.os.RemoteException;
  public int[] readOne(int code, int arg1, int arg2) throws android.os.RemoteException;
  public int[] readMany(int[] ids) throws android.os.RemoteException;
  public int[] writeOne(int code, int arg1, int arg2) throws android.os.RemoteException;
  public java.lang.String readFeatureText(java.lang.String name, int offset, int length) throws android.os.RemoteException;
  public int catalogueBegin() throws android.os.RemoteException;
  public byte[] catalogueChunk(int offset, int maxLength) throws android.os.RemoteException;
  /**
   * Declared void, yet still a two-way call: the Proxy waits for the reply and runs readException.
   */
  public void registerClient(android.os.IBinder client) throws android.os.RemoteException;
  public int climateKeyPress(int key, int action) throws android.os.RemoteException;
  public int climateKeyState(int key) throws android.os.RemoteException;
  public int clusterCreateVirtualDisplay(java.lang.String name, int width, int height, int densityDpi, int flags, android.view.Surface surface) throws android.os.RemoteException;
  public int clusterSetProjectionMode(boolean enabled) throws android.os.RemoteException;
  public java.lang.String clusterSystemProperty(java.lang.String key) throws android.os.RemoteException;
  public java.lang.String helperSelfTest() throws android.os.RemoteException;
  public boolean clusterReleaseVirtualDisplay(int displayId) throws android.os.RemoteException;
  public boolean clusterSetVirtualDisplaySurface(int displayId, android.view.Surface surface) throws android.os.RemoteException;
  public int clusterOverrideDensity(int displayId, int densityDpi) throws android.os.RemoteException;
  public int clusterResetDensity(int displayId) throws android.os.RemoteException;
  public int[] clusterReadPanelRegister(int register) throws android.os.RemoteException;
  public int clusterWritePanelRegister(int register, int value) throws android.os.RemoteException;
  public int clusterSetWindowingMode(int taskId, int windowingMode) throws android.os.RemoteException;
  public boolean clusterSetTaskBounds(int taskId, int[] bounds) throws android.os.RemoteException;
  public boolean clusterFocusTask(int taskId) throws android.os.RemoteException;
  public java.lang.String clusterRegisteredServices() throws android.os.RemoteException;
  public int clusterLaunch(java.lang.String component, int displayId, int windowingMode, int[] bounds, int flags) throws android.os.RemoteException;
  public java.lang.String clusterListDisplays() throws android.os.RemoteException;
  public java.lang.String clusterDisplaySnapshot() throws android.os.RemoteException;
  public java.lang.String clusterFindTask(java.lang.String packageName) throws android.os.RemoteException;
  public boolean clusterRemoveTask(int taskId) throws android.os.RemoteException;
  public boolean clusterMoveTaskToDisplay(int taskId, int displayId) throws android.os.RemoteException;
  public boolean clusterGrantAppOps() throws android.os.RemoteException;
  public boolean clusterEnableAccessibilityService(java.lang.String service) throws android.os.RemoteException;
  public java.lang.String clusterStartDashboardActivity(int displayId) throws android.os.RemoteException;
  public java.lang.String diagnostics() throws android.os.RemoteException;
  public java.lang.String languageReadout() throws android.os.RemoteException;
  public java.lang.String languageConfigUpdate(java.lang.String config) throws android.os.RemoteException;
  public java.lang.String languageSetPersistLocale(java.lang.String locale) throws android.os.RemoteException;
  public java.lang.String clusterWriteGlobalSettingOutcome(java.lang.String key, int value) throws android.os.RemoteException;
  public boolean clusterWriteGlobalSetting(java.lang.String key, int value) throws android.os.RemoteException;
  public java.lang.String clusterReadGlobalSettingOutcome(java.lang.String key) throws android.os.RemoteException;
  public int clusterReadGlobalSetting(java.lang.String key) throws android.os.RemoteException;
  public java.lang.String clusterEnableAccessibilityServiceOutcome(java.lang.String service) throws android.os.RemoteException;
  public java.lang.String clusterDeleteGlobalSettingOutcome(java.lang.String key) throws android.os.RemoteException;
  public java.lang.String clusterPanelWindows(int displayId) throws android.os.RemoteException;
  public java.lang.String clusterGrantAppOpsOutcome() throws android.os.RemoteException;
  /**
   * Shares clusterCreateVirtualDisplay's parameter list. The two differ only in returning a String
   * rather than an int and in their codes, 48 and 13.
   */
  public java.lang.String clusterCreateVirtualDisplayOutcome(java.lang.String name, int width, int height, int densityDpi, int flags, android.view.Surface surface) throws android.os.RemoteException;
  public java.lang.String clusterLaunchOutcome(java.lang.String component, int displayId, int windowingMode, int[] bounds, int flags) throws android.os.RemoteException;
  public java.lang.String assistantReadout() throws android.os.RemoteException;
  public java.lang.String assistantWrite(java.lang.String direction, java.lang.String app, java.lang.String short_) throws android.os.RemoteException;
  public java.lang.String carTextsBegin(java.lang.String[] keys) throws android.os.RemoteException;
  public byte[] carTextsChunk(int offset, int maxLength) throws android.os.RemoteException;
  public java.lang.String vinCandidates() throws android.os.RemoteException;
  public java.lang.String vinCloudProperty() throws android.os.RemoteException;
  public java.lang.String adbHealthReadout() throws android.os.RemoteException;
  /**
   * The last method, matching the last code, 58. A method added to the interface needs a new
   * constant, a Stub case and a Proxy method, all three in agreement.
   */
  public java.lang.String adbPersistClassicPort() throws android.os.RemoteException;
}
