// Stand-in for Cashfree's payment service: no payment can be made here, so doPayment always
// answers unpaid by calling the registered callback's onPaymentFailure (on the main looper).
package com.cashfree.pg.core.hidden;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment;

public class CFPaymentService {
    private static final CFPaymentService INSTANCE = new CFPaymentService();
    private CFCheckoutResponseCallback callback;

    public static CFPaymentService getInstance() {
        return INSTANCE;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) {
        this.callback = callback;
    }

    public void doPayment(Context context, CFWebCheckoutPayment payment) {
        CFCheckoutResponseCallback cb = callback;
        String orderId = payment.getCFSession().getOrderId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cb != null) cb.onPaymentFailure(new CFErrorResponse("Payment was not completed"), orderId);
        });
    }
}
