// Stand-in for the Play Store's billing service (what binding
// "com.android.vending.billing.InAppBillingService.BIND" reaches on a device). Nothing has been
// bought here, and there is no store to buy through: in-app billing is supported, the owned list
// is empty, and a buy request gets no buy intent. The starts and tests bind it on the host side.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class PlayBillingService extends IInAppBillingService.Stub {

    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    /** The skus this user owns. */
    protected final ArrayList<String> owned = new ArrayList<String>();

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * No store sells anything here, so no product can be bought: no BUY_INTENT.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
        return answer;
    }
}
