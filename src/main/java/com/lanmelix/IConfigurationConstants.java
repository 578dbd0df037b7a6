/*
 * Supplies a base URL, config, report and error-report paths, and an int variant; any getter may
 * throw UnsupportedEncodingException.
 */
package com.lanmelix;

import java.io.UnsupportedEncodingException;

public interface IConfigurationConstants {

    String getBaseUrl() throws UnsupportedEncodingException;

    String getConfigPath() throws UnsupportedEncodingException;

    String getReportPath() throws UnsupportedEncodingException;

    String getErrorReportPath() throws UnsupportedEncodingException;

    int getVariant() throws UnsupportedEncodingException;

}
