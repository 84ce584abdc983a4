/*
 * Checked exception with no fields or message of its own.
 */
package com.cyretor.device.job.download;

public class DeviceTestingException extends Exception {
}
