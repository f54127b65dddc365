/*
 * Holds the server's configuration in one static property set shared by all callers, so the static
 * getters and setters work with or without an instance. load reads a file into that set, and store
 * writes it back. The two-argument constructor also records the base directory and then expands
 * "{0}" in every value to it. Getters return null for a missing key except where a default is
 * coded, and the few instance methods use the same static set.
 */
package com.ws.wbem.jserver;

import com.ws.utilities.PropertiesWithComments;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public class JServerProperties {
	private static final String REPOSITORY = "rlog";
	private static final String SCHEMANAME_DEFAULT = "WS";
	private static final String INTEROP_NAMESPACE = "interop";
	/**
	 * Static and created once when the class loads, so every instance and every static call reads
	 * and changes the same entries.
	 */
	private static PropertiesWithComments mProperties = new PropertiesWithComments();

	public static String getAdvertisedHost(String protocol, String serverhost) {
		// if advertisedHost property set just return it
		return mProperties.getProperty("com.ws.jserver."
					       + protocol.toLowerCase() + "advertisedHost", serverhost);
	}

	public static String getAdvertisedPort(String protocol, String port) {
		return mProperties.getProperty("com.ws.jserver."
					       + protocol.toLowerCase() + "advertisedPort", port);
	}

	public static String getBasedir() {
		return mProperties.getProperty(JServerConstants.BASEDIR);
	}

	public static String getBindIP() {
		String tmpBind = mProperties.getProperty(JServerConstants.BINDTO);
		// An empty bindto value is treated like an absent one, so callers need only a null check.
		if(tmpBind != null && tmpBind.length() == 0) tmpBind = null;
		return tmpBind;
	}

	public static String getClassPath() {
		return mProperties.getProperty(JServerConstants.CLASSPATH);
	}

	public static String getHiddenNamespaces() {
		return mProperties.getProperty(JServerConstants.HIDE_NAMESPACES);
	}

	public static String getInstallDate() {
		return mProperties.getProperty(JServerConstants.INSTALLDATE);
	}

	public static String getInteropNamespace() {
		String name = mProperties.getProperty(JServerConstants.INTEROPNAMESPACE);
		if(null == name) name = INTEROP_NAMESPACE;
		return name;
	}

	public static String getMaxNumberRequestThreads() {
		return mProperties.getProperty(JServerConstants.REQUEST_THREADS);
	}

	public static String getNumberProviderThreads() {
		return mProperties.getProperty(JServerConstants.NUMBER_OF_PROVIDER_THREADS);
	}

	public static String getOMCAPropertiesFile() {
		return mProperties.getProperty(JServerConstants.CPA_PORT_PROPERTIES_FILE);
	}

	public static String getPropertiesDirectory() {
		return mProperties.getProperty(JServerConstants.PROPDIR);
	}

	/**
	 * A fixed value, not read from the properties.
	 */
	public static String getRepositoryAdapter() {
		return REPOSITORY;
	}

	public static String getRepositoryDirectory() {
		return mProperties.getProperty(JServerConstants.REPOSITORYDIR);
	}

	public static String getSchemaName() {
		String name = mProperties.getProperty(JServerConstants.SCHEMA_NAME);
		if(null == name) name = SCHEMANAME_DEFAULT;
		return name;
	}

	public static String getSecurityPlugin() {
		return mProperties.getProperty(JServerConstants.JSERVER_SECURITY_PLUGIN);
	}

	public static String getServerHost() {
		return mProperties.getProperty(JServerConstants.SYSTEMNAME);
	}

	public static List<String> getServices() {
		// Splits on commas along with any surrounding whitespace, e.g. "a, b ,c" gives [a, b, c];
		// a missing services key throws NullPointerException, and the returned list is fixed-size.
		return Arrays.asList(mProperties.getProperty(JServerConstants.SERVICES).split("\\s*,\\s*"));
	}

	public static String getSLPRefreshRate() {
		return mProperties.getProperty(JServerConstants.SLP_REFRESH);
	}

	public static void load(String propFile) throws IOException {
		// The stream is closed even if reading fails, and the IOException reaches the caller.
		try(FileInputStream stream = new FileInputStream(propFile)) {
			mProperties.load(stream);
		}
	}

	public static void setBasedir(String dir) {
		mProperties.setProperty(JServerConstants.BASEDIR, dir);
	}

	public static void setBindIP(String ip) {
		mProperties.setProperty(JServerConstants.BINDTO, ip);
	}

	public static void setClassPath(String cp) {
		mProperties.setProperty(JServerConstants.CLASSPATH, cp);
	}

	public static void setHiddenNamespaces(String values) {
		mProperties.setProperty(JServerConstants.HIDE_NAMESPACES, values);
	}

	public static void setInstallDate(String installDate) {
		mProperties.setProperty(JServerConstants.INSTALLDATE, installDate);
	}

	public static void setMaxNumberRequestThreads(String threads) {
		mProperties.setProperty(JServerConstants.REQUEST_THREADS, threads);
	}

	public static void setOMCAPropertiesFile(String filename) {
		mProperties.setProperty(JServerConstants.CPA_PORT_PROPERTIES_FILE, filename);
	}

	public static void setPreferIPv4(boolean state) {
		// Stored as "true" or "false" text in this property set only; nothing here sets the JVM's
		// system property.
		mProperties.setProperty(JServerConstants.SYSTEM_PREFER_IPV4, Boolean.toString(state));
	}

	public static void setPropertiesdirectory(String dir) {
		mProperties.setProperty(JServerConstants.PROPDIR, dir);
	}

	public static void setNumberOfProviderThreads(String threads) {
		mProperties.setProperty(JServerConstants.NUMBER_OF_PROVIDER_THREADS, threads);
	}

	public static void setRespositoryDirectory(String dir) {
		mProperties.setProperty(JServerConstants.REPOSITORYDIR, dir);
	}

	public static void setSchemaName(String name) {
		mProperties.setProperty(JServerConstants.SCHEMA_NAME, name);
	}

	public static void setSecurityPlugin(String pluginName) {
		mProperties.setProperty(JServerConstants.JSERVER_SECURITY_PLUGIN, pluginName);
	}

	public static void setServerhost(String host) {
		mProperties.setProperty(JServerConstants.SYSTEMNAME, host);
	}

	public static void setServices(List<String> services) {
		// Joins with ", " so getServices splits the result back into the same names; an empty list
		// stores an empty string, which getServices returns as one empty name.
		StringBuilder serviceList = new StringBuilder();
		int i = 0;

		for(String s : services) {
			if(i > 0) serviceList.append(", ");
			serviceList.append(s);
			i++;
		}
		mProperties.setProperty(JServerConstants.SERVICES, serviceList.toString());
	}

	public static void setSLPRefreshRate(String rate) {
		mProperties.setProperty(JServerConstants.SLP_REFRESH, rate);
	}

	public static void store(String propFile) throws IOException {
		// Properties.store writes an empty comment line and a timestamp line as the header.
		try(FileOutputStream stream = new FileOutputStream(propFile)) {
			mProperties.store(stream, "");
		}
	}

	public JServerProperties(String propFile) throws IOException {
		// Only loads the file, with no "{0}" expansion.
		load(propFile);
	}

	public JServerProperties(String basedir, String propFile) throws IOException {
		load(propFile);
		// The base directory is set before the loop, so its own value also passes through
		// formatting.
		setBasedir(basedir);
		for(String key : mProperties.stringPropertyNames()) {
			// MessageFormat replaces {0} with the base directory, e.g. "{0}/logs" with basedir
			// "/opt/js" becomes "/opt/js/logs"; single quotes in a value are consumed as quoting,
			// and an unmatched brace throws IllegalArgumentException.
			String value = MessageFormat.format(mProperties.getProperty(key), getBasedir());
			mProperties.setProperty(key, value);
		}
	}

	public String getGarbageCollectionTimeout() {
		return mProperties.getProperty(JServerConstants.GC_TIMEOUT);
	}

	public boolean getPreferIPv4() {
		String tmp = mProperties.getProperty(JServerConstants.SYSTEM_PREFER_IPV4);
		// A missing value, or any value other than "true" ignoring case, gives false.
		return Boolean.parseBoolean(tmp);
	}

	protected void setGarbageCollectionTimeout(String timeoutInMinutes) {
		mProperties.setProperty(JServerConstants.GC_TIMEOUT, timeoutInMinutes);
	}
}
