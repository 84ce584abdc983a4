/*
 * Stand-in for the Airship push SDK's push manager (the SDK is not served): keeps the device's
 * tags and the user notifications flag in a preferences file of its own, so they outlast a restart.
 */
package com.urbanairship;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushManager {

    private static final String PREFERENCES = "com.urbanairship.push";
    private static final String TAGS_KEY = "tags";
    private static final String USER_NOTIFICATIONS_ENABLED_KEY = "user_notifications_enabled";

    private final SharedPreferences preferences;

    PushManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public TagEditor editTags() {
        return new TagEditor();
    }

    public synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(
                new LinkedHashSet<>(preferences.getStringSet(TAGS_KEY, Collections.emptySet())));
    }

    public synchronized boolean getUserNotificationsEnabled() {
        return preferences.getBoolean(USER_NOTIFICATIONS_ENABLED_KEY, false);
    }

    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        preferences.edit().putBoolean(USER_NOTIFICATIONS_ENABLED_KEY, enabled).apply();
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
                Set<String> tags = new LinkedHashSet<>(getTags());
                tags.addAll(toAdd);
                preferences.edit().putStringSet(TAGS_KEY, tags).apply();
            }
        }
    }
}
