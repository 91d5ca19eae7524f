/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config,
 * which no registry here serves). The console's values come from a local properties file named by
 * the system property "firebase.remoteconfig.file"; fetchAndActivate() reads it and returns a
 * completed Task (a failure when the file named can not be read). Without the property every value
 * is empty, as the real service gives for unknown keys.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Properties values = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the settings, which the real client applies.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Gives true after any successful read; the real call gives false when the fetched values were
     * already active.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        String file = System.getProperty(FILE_PROPERTY);
        values.clear();
        if (file == null) {
            return Tasks.forResult(true);
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            values.load(reader);
            return Tasks.forResult(true);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public synchronized String getString(String key) {
        return values.getProperty(key, "");
    }
}
