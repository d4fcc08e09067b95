package com.evsavio.multiapp.config;

import android.content.Context;

import com.evsavio.multiapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings shipped with the app in res/raw/app_config.properties.
 */
public class AppConfig {
    private static Properties config;

    /**
     * Returns the value of key, or null when the settings do not hold it.
     */
    public static synchronized String getString(Context context, String key) throws IOException {
        // The file is loaded on the first call and cached for the process; the lock stops two
        // threads loading it at once. If loading throws, config stays null and the next call tries
        // again.
        if (config == null) {
            Properties properties = new Properties();
            InputStream in = context.getResources().openRawResource(R.raw.app_config);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            config = properties;
        }
        return config.getProperty(key);
    }
}
