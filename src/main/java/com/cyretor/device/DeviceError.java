/*
 * Event carrying the Throwable of a failed device job, posted by DeviceFtpJob.onError.
 */
package com.cyretor.device;

public class DeviceError {

    private final Throwable throwable;

    public DeviceError(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

}
