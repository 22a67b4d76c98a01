package com.zenrimex.cloud;

/**
 * What an engine request gives back: succ tells whether the engine took the request, cookie is the
 * operation number that its later notification carries, and longValue / strValue hold what the
 * request returned at once (a call, conference or transfer id, a call name, a JSON text).
 */
class JCResult {
    boolean succ;
    int cookie;
    long longValue;
    String strValue;

    /**
     * Fields a constructor does not take stay 0 or null.
     */
    JCResult(boolean succ) {
        this.succ = succ;
    }

    /**
     * Only this form sets cookie; results built with the other forms carry cookie 0.
     */
    JCResult(boolean succ, int cookie, long longValue) {
        this.succ = succ;
        this.cookie = cookie;
        this.longValue = longValue;
    }

    JCResult(boolean succ, long longValue) {
        this.succ = succ;
        this.longValue = longValue;
    }

    JCResult(boolean succ, String strValue) {
        this.succ = succ;
        this.strValue = strValue;
    }

    JCResult(boolean succ, long longValue, String strValue) {
        this.succ = succ;
        this.longValue = longValue;
        this.strValue = strValue;
    }
}
