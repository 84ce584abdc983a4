/*
 * Background job that opens an FTP session to the device with its fixed address and credentials,
 * then hands the client to the subclass through runFtp. The client is logged out and disconnected
 * whether or not runFtp throws. afterFtp runs only after runFtp returns normally, and any error
 * ends up in onError, which posts a DeviceError.
 */
package com.cyretor.device;

import com.cyretor.app.FTP;
import com.cyretor.app.job.SingleErrorJob;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

public abstract class DeviceFtpJob extends SingleErrorJob {

    protected final Device device;

    protected DeviceFtpJob(Device device) {
        this.device = device;
    }

    @Override
    public void onRun() throws Throwable {
        // Stays null if connecting fails, and then the finally block has nothing to close.
        FTPClient client = null;
        try {
            client = getFtpConnection();
            runFtp(client);
        } finally {
            if (client != null) {
                try {
                    try {
                        // disconnect still runs if logout throws; IOExceptions from either are
                        // dropped so they can't hide the job's own result.
                        client.logout();
                    } finally {
                        client.disconnect();
                    }
                } catch (IOException e) {
                    // NO-OP
                }
            }
        }
        // Outside the try, so it is skipped when runFtp throws and it runs only after the session
        // is closed.
        afterFtp();
    }

    private FTPClient getFtpConnection() throws IOException {
        return FTP.connectAndLogin(Device.getFtpAddress(), Device.FTP_USERNAME, Device.FTP_PASSWORD);
    }

    protected abstract void runFtp(FTPClient client) throws Throwable;

    protected abstract void afterFtp() throws Throwable;

    @Override
    protected void onError(Throwable throwable) {
        eventBus.post(new DeviceError(throwable));
    }

}
