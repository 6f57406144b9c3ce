// Stand-in for the ad SDK (an ad service that cannot be had here):
// its error codes.
package com.tapsdk.tapad.constants;

public enum ErrorCodeEnum {
    LOAD_FAILED(-4);

    private final int code;

    ErrorCodeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
