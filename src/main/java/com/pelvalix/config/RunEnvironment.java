/*
 * Enum of release identities, each bound to one AppName that getAppName returns: DEFAULT to
 * pelvalix and HUOMA to huoma.
 */
package com.pelvalix.config;

/**
 * 运行环境：应用以哪个名义发布
 */
public enum RunEnvironment {
    DEFAULT(AppName.pelvalix),
    HUOMA(AppName.huoma);

    public enum AppName {
        pelvalix,
        huoma
    }

    private final AppName appName;

    RunEnvironment(AppName appName) {
        this.appName = appName;
    }

    public AppName getAppName() {
        return appName;
    }
}
