/*
 * Names used across the server: configuration keys under the com.ws.jserver prefix, many of which
 * JServerProperties uses, plus a standard JVM networking property, service and scheme names, a
 * logger name and two file names. Each value is a compile-time String constant, so classes that
 * use it inline its text.
 */
package com.ws.wbem.jserver;

/**
 * Some useful JServer constants
 */
public class JServerConstants {
	public static final String CIM_XML_TLS_SERVICE_NAME = "CIM-XML-TLS";
	public static final String HTTP_SCHEME_NAME = "http";
	public static final String HTTPS_SCHEME_NAME = "https";
	public static final String PORT_STRING = "Port";
	/**
	 * Built by concatenation, so this value is "httpPort" and the next one is "httpsPort".
	 */
	public static final String PROTOCOL_PORT_NAME = HTTP_SCHEME_NAME + PORT_STRING;
	public static final String TLS_PROTOCOL_PORT_NAME = HTTPS_SCHEME_NAME + PORT_STRING;

	public static final String BASEDIR = "com.ws.jserver.basedir";
	public static final String BINDTO = "com.ws.jserver.bindto";
	public static final String BUILD_FLAG = "com.ws.wbem.build";
	/**
	 * Unlike its neighbours, this key has no package prefix, so a properties file names it simply
	 * classpath.
	 */
	public static final String CLASSPATH = "classpath";
	public static final String CPA_PORT_PROPERTIES_FILE = "com.ws.jserver.CPAPortPropertiesFile";
	public static final String GC_TIMEOUT = "com.ws.jserver.gc.timeout";
	public static final String HIDE_NAMESPACES = "com.ws.jserver.hidenamespaces";
	public static final String INDICATION_CLIENT_TIMEOUT = "com.ws.jserver.indication.client.timeout";
	public static final String INDICATION_DELETE_PERMANENT = "com.ws.jserver.indication.delete.permanent";
	public static final String INSTALLDATE = "com.ws.jserver.installdate";
	public static final String INTEROPNAMESPACE = "com.ws.jserver.interopnamespace";
	public static final String IPV6_SCOPE_ID = "com.ws.jserver.indications.ipv6scopeid";
	/**
	 * A logger name, not a property key, and it matches the package of the jserver classes.
	 */
	public static final String JSERVER_LOGGER_NAME = "com.ws.wbem.jserver";
	public static final String JSERVER_NAME_OVERRIDE = "com.ws.server.name.override";
	public static final String JSERVER_SECURITY_PLUGIN = "com.ws.jserver.security";
	public static final String LOG_BYTE_LIMIT = "com.ws.jserver.log.maxfilesize";
	public static final String LOG_FILE_FORMAT = "com.ws.jserver.log.format";
	public static final String LOG_FILE_NAME = "com.ws.jserver.log.filename";
	public static final String LOG_NUM_FILES = "com.ws.jserver.log.numfiles";
	/**
	 * The key text ends in logdir, while TRACEDIR uses logdirectory, so these are two separate
	 * keys.
	 */
	public static final String REPOSITORYDIR = "com.ws.jserver.logdir";
	public static final String LOGLEVEL = "com.ws.jserver.loglevel";
	public static final String NUMBER_OF_PROVIDER_THREADS = "com.ws.jserver.providerthreads";
	public static final String PROPDIR = "com.ws.jserver.propdir";
	public static final String REQUEST_THREADS = "com.ws.jserver.requestthreads";
	public static final String SCHEMA_NAME = "com.ws.jserver.schemaname";
	public static final String SERVICES = "com.ws.jserver.services";
	public static final String SLP_REFRESH = "com.ws.jserver.SLPRefreshValue";
	public static final String STRICT_CHECKING = "com.ws.jserver.strict";
	/**
	 * This is the standard JVM system property that makes Java networking prefer IPv4, and
	 * JServerProperties stores it as "true" or "false".
	 */
	public static final String SYSTEM_PREFER_IPV4 = "java.net.preferIPv4Stack";
	public static final String SYSTEMNAME = "com.ws.jserver.ServerHost";
	public static final String TRACEDIR = "com.ws.jserver.logdirectory";
	/**
	 * These last two are file names, not property keys.
	 */
	public static final String TRACE_FILE_NAME = "jservertrace.properties";
	public static final String TCPPE_PROP_FILE = "tcppe.properties";
}
