package com.ln.google;

/**
 * The steps of a purchase. The name is sent to the server as the order log type.
 */
public enum BillingStep {
    INIT,
    PAY,
    QUERY,
    LAUNCH,
    CONSUME,
    SUPPLEMENT
}
