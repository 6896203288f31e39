package com.britevik.fmd.event;

public class LoanEvent {
    /** A loan application was accepted. */
    public static class applyed {
    }

    /** A loan was repaid. */
    public static class paymennted {
    }

    /** The loans list changed. */
    public static class CashOrderEvent {
    }
}
