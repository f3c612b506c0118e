// Stand-in for the Weibo app's single-sign-on service interface: it names the Weibo app's package
// and its login activity. Bound in the same process only (the Weibo app is played on the device's
// package manager), so no calls cross a process.
package com.sina.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteSSO extends IInterface {

    String getPackageName() throws RemoteException;

    String getActivityName() throws RemoteException;

    abstract class Stub extends Binder implements RemoteSSO {
        private static final String DESCRIPTOR = "com.sina.sso.RemoteSSO";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, while AIDL-generated asInterface wraps
         * such a binder in a proxy.
         */
        public static RemoteSSO asInterface(IBinder binder) {
            return binder == null ? null : (RemoteSSO) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
