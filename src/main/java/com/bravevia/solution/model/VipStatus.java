/*
 * Names the four vipStatus strings. Each VIP level's prices for one, three and six months are
 * grouped in a VipFees subclass.
 */
package com.bravevia.solution.model;

/**
 * vipStatus values as the server sends them, and the VIP prices in dollars per plan length.
 */
public interface VipStatus {
    String NONE_VIP = "none";
    String VIP_1 = "v1";
    String VIP_2 = "v2";
    String VIP_3 = "v3";

    class VipFees {
        public final int MONTH_1;
        public final int MONTH_3;
        public final int MONTH_6;

        /**
         * Package-private, so prices come only from the three subclasses; for example new
         * Vip2Fees().MONTH_3 is 25.
         */
        VipFees(int month1, int month3, int month6) {
            MONTH_1 = month1;
            MONTH_3 = month3;
            MONTH_6 = month6;
        }
    }

    class Vip1Fees extends VipFees {
        public Vip1Fees() {
            super(5, 12, 20);
        }
    }

    class Vip2Fees extends VipFees {
        public Vip2Fees() {
            super(10, 25, 45);
        }
    }

    class Vip3Fees extends VipFees {
        public Vip3Fees() {
            super(20, 50, 90);
        }
    }
}
