/*
 * Immutable progress snapshot for a download: a position out of a total, a state, and a second
 * position and total for tests.
 */
package com.cyretor.device.job.download.job;

public class DeviceDownloadProgress {

	public static enum State {
		Downloading, Processing
	}

	private final boolean forJobs;
	private final boolean complete;
	private final int currentIndex;
	private final int total;
	private final State state;
	private final int testIndex;
	private final int testTotal;

	public DeviceDownloadProgress(boolean forJobs, int currentIndex, int total, State state, int testIndex, int testTotal) {
		this.forJobs = forJobs;
		this.currentIndex = currentIndex;
		this.total = total;
		this.state = state;
		this.complete = false;
		this.testIndex = testIndex;
		this.testTotal = testTotal;
	}

	/**
	 * Builds the completed snapshot: the current index equals the total, the state is Processing,
	 * and both test counters are zero.
	 */
	protected DeviceDownloadProgress(boolean forJobs, int total) {
		this.forJobs = forJobs;
		this.currentIndex = total;
		this.total = total;
		this.state = State.Processing;
		this.complete = true;
		this.testIndex = 0;
		this.testTotal = 0;
	}

	public boolean isForJobs() {
		return this.forJobs;
	}

	public boolean isComplete() {
		return this.complete;
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public int getTotal() {
		return this.total;
	}

	public State getState() {
		return state;
	}

	public int getTestIndex() {
		return this.testIndex;
	}

	public int getTestTotal() {
		return this.testTotal;
	}

}
