/*
 * Gson target mapping a reply's JSON "OK" field to isOK.
 */
package com.cyretor.app;

import com.google.gson.annotations.SerializedName;

public class DeviceCommandResponse {
    @SerializedName("OK")
    private boolean OK;

    public boolean isOK() {
        return OK;
    }
}
