/*
 * Stand-in for the gateway library's RLException: the error the library reports when the gateway
 * refuses a request or answers with something it cannot use.
 */
package com.roverapps.roverlink.roverlink;

public class RLException extends Exception {

    private static final long serialVersionUID = 1L;

    public RLException(String message) {
        super(message);
    }
}
