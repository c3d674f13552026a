package com.obterex.sdk.bi.events;

/**
 * Log stream of a BI event: events go to the log server under the app tag plus "." and the tag
 * name, e.g. app tag "g1" and Core give "g1.core".
 */
public enum EventTag {
    Core, Custom, Finance, Action;

    /**
     * The lower-cased name, e.g. Finance gives "finance"; it is also the suffix of the
     * saved-events key.
     */
    public String getTagName() {
        return this.name().toLowerCase();
    }
}
