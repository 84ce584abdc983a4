/*
 * Stand-in for the Airship push SDK's push manager (the SDK is not served):
 * keeps the device's tags and the user notifications flag in memory.
 */
package com.urbanairship;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushManager {

    private final Set<String> tags = new LinkedHashSet<>();
    private boolean userNotificationsEnabled;

    public TagEditor editTags() {
        return new TagEditor();
    }

    public synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    public synchronized boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    /**
     * Collects tag changes and applies them together.
     */
    public class TagEditor {
        private final Set<String> toAdd = new LinkedHashSet<>();

        public TagEditor addTag(String tag) {
            toAdd.add(tag);
            return this;
        }

        public void apply() {
            synchronized (PushManager.this) {
                tags.addAll(toAdd);
            }
        }
    }
}
