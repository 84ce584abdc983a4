package com.cyretor.connectivity;

/**
 * Connectivity.getConnectionStatus checks these in reverse, so Connected takes precedence over
 * list membership.
 */
public enum ConnectionStatus {

    // not saved
    Scanned,

    // saved previously but not in range
    Known,

    // saved and in range
    Found,

    // connected
    Connected

}
