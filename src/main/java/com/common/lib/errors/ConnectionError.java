package com.common.lib.errors;

/**
 * An error reported by a connection or request: the domain that raised it and its code.
 */
public class ConnectionError {

    private final String domain;
    private final int code;
    private final Object extra;

    public ConnectionError(String domain, int code, Object extra) {
        this.domain = domain;
        this.code = code;
        this.extra = extra;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ConnectionError{domain=" + domain + ", code=" + code
                + (extra != null ? ", extra=" + extra : "") + "}";
    }
}
