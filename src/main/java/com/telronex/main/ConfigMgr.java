package com.telronex.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import com.telronex.misc.Globals;
import com.telronex.misc.Util;

/**
 * Reads and writes the setup file, a properties file in the installation folder.
 */
public class ConfigMgr {

	public static final String SETUP_FILE_NAME = "copycat_setup.properties";

	/**
	 * Not a constant: Globals calls addSeparatorToPath while it is itself being loaded.
	 */
	public static String getSetupFileName() {
		return Globals.userDirectory + SETUP_FILE_NAME;
	}

	/**
	 * The working and the taxonomy folder inside the installation folder.
	 */
	public static Properties getDefaultProperties() {
		Properties properties = new Properties();
		properties.setProperty("WORKINGDIRECTORY", Globals.userDirectory + "workingdir" + Globals.sep);
		properties.setProperty("TAXONOMYFILEDIRECTORY", Globals.userDirectory + "taxonomy" + Globals.sep);
		return properties;
	}

	public static String addSeparatorToPath(String strPath) {
		return strPath.endsWith(File.separator) ? strPath : strPath + File.separator;
	}

	/**
	 * Gives the setup file's properties and creates both folders it names; null when the file can't
	 * be read or lacks one of the two keys.
	 */
	public static Properties loadProperties() {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(getSetupFileName())) {
			properties.load(in);
		} catch (IOException e) {
			System.out.println("The setup file could not be read: " + e);
			return null;
		}
		for (String key : new String[] { "WORKINGDIRECTORY", "TAXONOMYFILEDIRECTORY" }) {
			if (properties.getProperty(key) == null) {
				System.out.println("The setup file has no " + key + "!");
				return null;
			}
			properties.setProperty(key, addSeparatorToPath(properties.getProperty(key)));
			Util.createDirIfNotExists(properties.getProperty(key));
		}
		return properties;
	}

	public static void saveProperties(Properties properties) {
		try (OutputStream out = new FileOutputStream(getSetupFileName())) {
			properties.store(out, Globals.getLongAppName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
