/*
 * Three empty marker classes whose type alone tells a receiver which loan action happened.
 */
package com.britevik.fmd.event;

public class LoanEvent {
    public static class applyed {
    }

    public static class paymennted {
    }

    public static class CashOrderEvent {
    }
}
