// Stand-in for Cashfree's payment session (environment, payment session id, order id).
package com.cashfree.pg.core.api;

public class CFSession {
    public enum Environment { SANDBOX }

    private Environment environment;
    private String paymentSessionID;
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public static class CFSessionBuilder {
        private final CFSession session = new CFSession();

        public CFSessionBuilder setEnvironment(Environment environment) {
            session.environment = environment;
            return this;
        }

        public CFSessionBuilder setPaymentSessionID(String paymentSessionID) {
            session.paymentSessionID = paymentSessionID;
            return this;
        }

        public CFSessionBuilder setOrderId(String orderId) {
            session.orderId = orderId;
            return this;
        }

        /**
         * Nothing is checked and the same session is returned; Cashfree's build() throws
         * CFException for missing values.
         */
        public CFSession build() {
            return session;
        }
    }
}
