/*
 * Holds one batch of items to download from a device, in one of two exclusive modes: a list of
 * jobs, or the tests of a single job. The factory method picks the mode, and the fields of the
 * other mode stay null. isForJobs and getTotalDownloads read that null to tell the two modes
 * apart.
 */
package com.cyretor.device.job;

import com.cyretor.device.Device;
import com.cyretor.device.job.live.DeviceJob;
import com.cyretor.device.job.live.test.DeviceJobTest;

import java.util.LinkedList;
import java.util.List;

public class DeviceDownloadRequest {

	/**
	 * Non-null only in jobs mode, so addDeviceJob must only be called on a request built by
	 * forJobs.
	 */
	private final List<DeviceJob> deviceJobs;
	/**
	 * Non-null only in tests mode, built by forJobTests, which also sets deviceJob.
	 */
	private final List<DeviceJobTest> deviceJobTests;
	private final Device device;
	private final DeviceJob deviceJob;

	public static DeviceDownloadRequest forJobs(Device device) {
		return new DeviceDownloadRequest(device);
	}

	public static DeviceDownloadRequest forJobTests(Device device,
			DeviceJob deviceJob) {
		return new DeviceDownloadRequest(device, deviceJob);
	}

	private DeviceDownloadRequest(Device device) {
		this.device = device;
		this.deviceJobs = new LinkedList<DeviceJob>();
		this.deviceJob = null;
		this.deviceJobTests = null;
	}

	private DeviceDownloadRequest(Device device, DeviceJob deviceJob) {
		this.device = device;
		this.deviceJobs = null;
		this.deviceJob = deviceJob;
		this.deviceJobTests = new LinkedList<DeviceJobTest>();
	}

	public Device getDevice() {
		return device;
	}

	public void addDeviceJob(DeviceJob deviceJob) {
		this.deviceJobs.add(deviceJob);
	}

	public void addDeviceJobTest(DeviceJobTest deviceJobTest) {
		this.deviceJobTests.add(deviceJobTest);
	}

	public boolean isForJobs() {
		return deviceJobs != null;
	}

	public List<DeviceJob> getDeviceJobs() {
		return deviceJobs;
	}

	public DeviceJob getDeviceJobForTests() {
		return deviceJob;
	}

	public List<DeviceJobTest> getDeviceJobTests() {
		return deviceJobTests;
	}

	/**
	 * Counts the list of the active mode; for example, three added tests give 3, and a request
	 * with nothing added gives 0.
	 */
	public int getTotalDownloads() {
		if (deviceJobs != null) {
			return deviceJobs.size();
		} else {
			return deviceJobTests.size();
		}
	}
}
