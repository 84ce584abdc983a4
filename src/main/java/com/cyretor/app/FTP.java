/*
 * Static helpers over the Apache Commons Net FTPClient. connectAndLogin connects, logs in, then
 * sets passive mode and binary transfers, and the other methods expect a client prepared that way.
 * The stream methods start a transfer and return the raw stream; the caller reads or writes it,
 * closes it, then calls the matching complete method to read the server's final reply. Where the
 * library reports failure as false, the helpers throw FTPException, so callers handle only
 * IOException.
 */
package com.cyretor.app;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import org.apache.commons.net.ftp.FTPClient;

public class FTP {

    public static FTPClient connectAndLogin(String serverAddress, String username, String password) throws IOException {
        FTPClient ftp = new FTPClient();
        // Milliseconds, so 10 seconds.
        ftp.setConnectTimeout(10000);
        connectAndLogin(ftp, serverAddress, username, password);
        return ftp;
    }

    public static void connectAndLogin(FTPClient ftp, String serverAddress, String username, String password) throws IOException {
        // The host name is resolved first; an unknown host throws UnknownHostException, which is
        // an IOException.
        ftp.connect(InetAddress.getByName(serverAddress));

        if ( !ftp.login(username, password) ) {
            // Disconnecting before throwing keeps a rejected login from leaving the socket open.
            ftp.disconnect();
            throw new FTPException("Error logging in");
        }

        // Both settings come after login and apply to later transfers; binary type stops
        // line-ending conversion that would corrupt non-text files.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
    }

    public static InputStream downloadFileStream(FTPClient ftp, String path, String filename) throws IOException {
        // Path and filename are joined with no separator, so path must end with "/": "/logs/" +
        // "a.txt" gives "/logs/a.txt".
        return ftp.retrieveFileStream(path + filename);
    }

    public static void completeDownloadFileStream(FTPClient ftp) throws IOException {
        // Reads the reply that ends a stream transfer; call it only after closing the stream, and
        // before sending the client any new command.
        if ( !ftp.completePendingCommand() ) {
            throw new FTPException("Error completing download command");
        }
    }

    public static void downloadFile(FTPClient ftp, String path, String filename, String outputFilename) throws IOException {
        OutputStream output = null;

        try {
            output = new BufferedOutputStream(new FileOutputStream(outputFilename));

            // The output file is created before the transfer starts, so a failed download leaves
            // an empty or partial file at outputFilename.
            if ( !ftp.retrieveFile(path + filename, output) ) {
                throw new FTPException("Error downloading file");
            }
        } finally {
            if ( output != null ) {
                try {
                    output.close();
                } catch (IOException e) {}
            }

        }

    }

    public static void downloadFileLanTek(FTPClient ftp, String directory, String filename, String outputFilename, String childDirectoryName) throws IOException {
        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(outputFilename));

            // Unlike downloadFile, separators are added here: "data", "job1", "a.bin" give
            // "data/job1/a.bin".
            if ( !ftp.retrieveFile(directory + "/" + childDirectoryName + "/" + filename, output) ) {
                throw new FTPException("Error downloading file");
            }
        } finally {
            if ( output != null ) {
                try {
                    output.close();
                } catch (IOException e) {}
            }

        }
    }

    public static OutputStream uploadFile(FTPClient ftp, String path, String filename) throws IOException {
        return ftp.storeFileStream(path + filename);
    }

    public static void completeUploadFile(FTPClient ftp) throws IOException {
        if ( !ftp.completePendingCommand() ) {
            throw new FTPException("Error completing upload command");
        }
    }

    public static void deleteFile(FTPClient ftp, String path, String filename) throws IOException {
        if ( !ftp.deleteFile(path + filename) ) {
            throw new FTPException("Error deleting file");
        }
    }

    public static class FTPException extends IOException {
        public FTPException(String message) {
            super(message);
        }
    }

}
