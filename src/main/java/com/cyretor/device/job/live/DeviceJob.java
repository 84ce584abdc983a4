/*
 * Immutable record of one job on a device: its report name, company, test count and pass count, as
 * shown in the job list and used when downloading.
 */
package com.cyretor.device.job.live;

/**
 * Class representing a Job on a device
 */
public class DeviceJob {
    /**
     * Downloads use this name to fetch the job's test list and to name the local folders.
     */
    private final String reportName;
    private final String company;
    private final int testCount;
    private final int testPassCount;

    public DeviceJob(String reportName, String company,
                     int testCount, int testPassCount) {
        this.reportName = reportName;
        this.company = company;
        this.testCount = testCount;
        this.testPassCount = testPassCount;
    }

    public String getReportName() {
        return reportName;
    }

    public String getCompany() {
        return company;
    }

    public int getTestCount() {
        return testCount;
    }

    public int getTestPassCount() {
        return testPassCount;
    }
}
