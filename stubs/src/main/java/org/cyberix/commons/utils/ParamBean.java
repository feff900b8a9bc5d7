package org.cyberix.commons.utils;

import java.io.File;

/**
 * Stand-in for the host platform: settings, read from system properties. providers.rootDir is the folder
 * that holds one folder per provider (default target/providers).
 */
public class ParamBean {

    private static final ParamBean INSTANCE = new ParamBean();

    public static ParamBean getInstance() {
        return INSTANCE;
    }

    public String getProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public String getChrootDir(String providerCode) {
        return new File(getProperty("providers.rootDir", "target/providers"), providerCode).getAbsolutePath();
    }
}
