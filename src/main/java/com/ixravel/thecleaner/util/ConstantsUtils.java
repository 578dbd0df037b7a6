package com.ixravel.thecleaner.util;

/**
 * Simple class to define constants
 */
public class ConstantsUtils {

	/**
	 * Keys for values passed between components in intent extras.
	 */
	public static final String FROM_SERVICE_KEY = "from_service";
	public static final String PACKAGE_NAME_KEY = "packageName";
}
