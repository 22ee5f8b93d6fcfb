// Stand-in for Cashfree's gateway service: only registers the checkout callback that
// CFPaymentService answers.
package com.cashfree.pg.api;

import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.hidden.CFPaymentService;

public class CFPaymentGatewayService {
    private static final CFPaymentGatewayService INSTANCE = new CFPaymentGatewayService();

    public static CFPaymentGatewayService getInstance() {
        return INSTANCE;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) throws CFException {
        CFPaymentService.getInstance().setCheckoutCallback(callback);
    }
}
