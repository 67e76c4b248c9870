/*
 * Immutable error pairing an integer code with a message; toString renders it as the code, a colon
 * and the message.
 */
package com.tortenor.roomeqlib.results;

public class RoomEqError {

    private final int code;
    private final String message;

    public RoomEqError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }

}
