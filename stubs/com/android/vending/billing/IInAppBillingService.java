// Stand-in for Google Play's in-app billing v3 interface (the AIDL-generated IInAppBillingService
// and its Stub), which the Play Store app implements on a device. Only the members the app calls.
// The service itself is stood in for by PlayBillingService.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        /**
         * Only a binder from this process can be used: there is no marshalling to another one.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            return obj instanceof IInAppBillingService ? (IInAppBillingService) obj : null;
        }
    }
}
