/*
 * Empty class with no fields or behaviour of its own.
 */
package com.cyretor.device.job.download.job;

public class DevicePreDownloadUploadProgress {
}
