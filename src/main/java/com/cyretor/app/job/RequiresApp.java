/*
 * Marks a job that JobInjector hands the App to through setApp.
 */
package com.cyretor.app.job;

import com.cyretor.app.App;

public interface RequiresApp {
    void setApp(App app);
}
