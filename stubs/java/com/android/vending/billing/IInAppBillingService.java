// Stands in for Google Play's in-app billing service interface, version 3 (IInAppBillingService.aidl, not served here): answers unpaid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Play's billing service as the app binds to it. There is no Play store here, so asInterface hands
 * out a service that answers every call with RESPONSE_CODE 3 (BILLING_UNAVAILABLE): no products,
 * no buy intent.
 */
public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj != null && obj.queryLocalInterface(DESCRIPTOR) instanceof IInAppBillingService) {
                return (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
            }
            return new Unpaid();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The service without Play behind it. */
    final class Unpaid extends Stub {
        private static Bundle unavailable() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 3);
            return bundle;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return unavailable();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return unavailable();
        }
    }
}
