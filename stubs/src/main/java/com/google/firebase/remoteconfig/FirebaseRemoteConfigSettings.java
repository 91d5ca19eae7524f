/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Remote
 * Config, which no registry here serves): the settings the app builds; the stand-in's fetch reads
 * its local file whenever asked, so the fetch interval has nothing to limit.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        /**
         * Ignores the interval, unlike Firebase, whose built settings keep it.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
