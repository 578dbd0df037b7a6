package com.lanmelix;

public interface IAppInfo extends ScreenInfo<String, Object> {

    /**
     *
     * @return package name of application
     */
    String getPackage();

    /**
     *
     * @return application name for human-readability
     */
    String getAppName();


    /**
     *
     * @return version name of application
     */
    String getAppVersion();

    /**
     *
     * @return is application default browser
     */
    boolean isDefaultBrowser();

    /**
     *
     * @return is application browsable
     */
    boolean isBrowsableApp();


    /**
     *
     * @return is application system
     */
    boolean isSystemApplication();

    /**
     *
     * @return is application home application. Launcher
     */
    boolean isHomeApplication();

    /**
     *
     * @return last update timestamp of application
     */
    long getLastUpdateTimestamp();

    /**
     *
     * @return install timestamp of application
     */
    long getInstalledTimestamp();
}
