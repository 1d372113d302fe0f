package com.yx.basic.model.http.engine.exception;

import java.io.IOException;

/**
 * Thrown for a request made while the device has no network connection.
 */
public class NetworkNotConnectedException extends IOException {
    public NetworkNotConnectedException() {
        super("network not connected");
    }
}
