// Declaration of the hidden platform interface com.android.internal.telephony.ITelephony, which no
// SDK or registry publishes with endCall(): the app reaches the object by reflection on
// TelephonyManager.getITelephony() and calls endCall() on it. On a device the platform's own class
// is used; this file only lets the code compile.
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {
    boolean endCall() throws RemoteException;
}
