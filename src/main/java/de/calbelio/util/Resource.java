/*
 * Looks up localized strings by key in a bundle that the first get call loads and caches, from the
 * set base name and locale or the platform default. Later setResourceFile or setLocale calls do
 * not change the cached bundle.
 */
package de.calbelio.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Static access to localized strings from a resource bundle.
 * The bundle is loaded lazily on first access.
 */
public class Resource {

	static String resourceFile = "NO RESOURCE FILE GIVEN!";
	static Locale currentLocale = null;

	static ResourceBundle messages = null;

	public static String get(String key) {

		if (messages == null) {

			if(currentLocale == null) {
				// default: use locale of platform
				setLocale(Locale.getDefault());
			}

			try{
				messages = ResourceBundle.getBundle(resourceFile, currentLocale);
			
				// Nested get calls find messages already set, so they look up the key directly
				// without loading again.
				System.err.println("Resource file language is: " + Resource.get("LANGUAGE"));
				System.err.println("Resource file maintained by: " + Resource.get("MAINTAINER"));
			
			}catch (java.util.MissingResourceException mre) {
				System.err.println(mre);
				System.err.println("No resource file found. This is bad!");
				System.exit(1);
			}
		}

		try{
			return ( messages.getString(key) );
		}catch (java.util.MissingResourceException mre) {
			System.err.println(mre);
			// A missing key is logged and answered with "???" instead of an exception.
			return "???";
		}
	}

	public static void setLocale(Locale newLocale) {
		currentLocale = newLocale;
		System.err.println("Current locale is: " + currentLocale);
	}

	public static void setResourceFile(String rf) {
		resourceFile = rf;
	}

}
