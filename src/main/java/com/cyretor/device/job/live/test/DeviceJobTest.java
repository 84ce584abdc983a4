package com.cyretor.device.job.live.test;

/**
 * A test of a job on the tester, with its result.
 */
public class DeviceJobTest {
    private final String testName;
    private final boolean passed;

    public DeviceJobTest(String testName, boolean passed) {
        this.testName = testName;
        this.passed = passed;
    }

    public String getTestName() {
        return testName;
    }

    public boolean isPassed() {
        return passed;
    }
}
