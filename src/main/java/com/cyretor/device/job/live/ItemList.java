package com.cyretor.device.job.live;

/**
 * Identifies which list an item selection or action mode belongs to.
 */
public enum ItemList {
    /**
     * Tag carried by selection and action-mode events so each list reacts only to its own.
     */
    Device,
    Job,
    Test,
    Download,
    DownloadFile,
}
