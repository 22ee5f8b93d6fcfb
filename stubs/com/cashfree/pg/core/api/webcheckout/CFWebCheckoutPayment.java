// Stand-in for Cashfree's web checkout payment: a session plus a theme.
package com.cashfree.pg.core.api.webcheckout;

import com.cashfree.pg.core.api.CFSession;

public class CFWebCheckoutPayment {
    private CFSession session;
    private CFWebCheckoutTheme theme;

    public CFSession getCFSession() {
        return session;
    }

    public static class CFWebCheckoutPaymentBuilder {
        private final CFWebCheckoutPayment payment = new CFWebCheckoutPayment();

        public CFWebCheckoutPaymentBuilder setSession(CFSession session) {
            payment.session = session;
            return this;
        }

        public CFWebCheckoutPaymentBuilder setCFWebCheckoutUITheme(CFWebCheckoutTheme theme) {
            payment.theme = theme;
            return this;
        }

        /**
         * A missing session passes here; Cashfree's build() throws CFException instead.
         */
        public CFWebCheckoutPayment build() {
            return payment;
        }
    }
}
