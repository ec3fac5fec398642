/*
 * Stand-in for the gateway library's PolicyContent: the gateway policy for a device, read from the
 * gateway's JSON policy body, e.g. {"blocked": false, "wipe": false}.
 */
package com.roverapps.roverlink.roverlink;

public class PolicyContent {

    boolean blocked;
    boolean wipe;
}
