// Stand-in for the label printer SDK's print service interface (com.gprinter.aidl.GpService; not
// served by any registry): only the calls the app makes. The service lives in the app's own
// process, so Stub.asInterface hands back the local binder and no cross-process proxy exists.
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

    /** Opens printer slot printerId on the given port; answers a GpCom.ERROR_CODE ordinal. */
    int openPort(int printerId, int portType, String address, int timeout) throws RemoteException;

    /** Closes printer slot printerId; answers a GpCom.ERROR_CODE ordinal. */
    int closePort(int printerId) throws RemoteException;

    /** 3 while the slot is connected, 0 otherwise. */
    int getPrinterConnectStatus(int printerId) throws RemoteException;

    /** Asks for the printer's real-time status, answered by the "action.device.real.status" broadcast. */
    int queryPrinterStatus(int printerId, int timeout, int requestCode) throws RemoteException;

    /** Sends Base64-encoded label command bytes to the printer; answers a GpCom.ERROR_CODE ordinal. */
    int sendLabelCommand(int printerId, String base64) throws RemoteException;

    abstract class Stub extends Binder implements GpService {
        public static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GpService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof GpService) {
                return (GpService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
