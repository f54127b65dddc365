package com.ws.wbem.jserver;

import com.ws.utilities.NetworkUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.StringTokenizer;

/**
 * The Top level of the server, a wrapper for all other components
 * 
 *
 */
public class StartJWBEMServer {
	private static final String STARTJWBEMSERVER = "StartJWBEMServer";
	private static final String JWBEMSERVER_CLASS = "com.ws.wbem.jserver.JWBEMServer";
	private static final String CLOSE = "close";
	private static Class<?>    mClass;
	private static boolean     mIsRunning = false;
	private static JServerProperties mProperties;

	/**
	 * load our property files
	 * 
	 * @param filename
	 * 
	 * @throws Exception
	 */
	private static void loadPropertyFile(String filename) throws Exception {
		// First load our properties
		// Do we have a propery setting for our basedir?
		String basedir = System.getProperty(JServerConstants.BASEDIR);
		
		if (basedir == null)
		{
                    // use path to parent dir as base
                    basedir = Paths.get("..").toAbsolutePath().toString();
		}
		
		// Must run before the trace properties and the getters below, which read the values this
		// loads.
		mProperties = new JServerProperties(basedir, filename);
		
		// load the trace file
		try
		{
			// Only constructed for its side effect of loading the shared trace settings; a missing
			// trace file leaves logging settings unset without stopping startup.
			new JServerTraceProperties(JServerConstants.TRACE_FILE_NAME);
		}
		catch (Exception ex)
		{
			// if we could not load the trace, ignore
		}
		
		// use the bind ip as server host, or the local IP address if none is set
		String hostname = JServerProperties.getBindIP();
		
		if (hostname == null || hostname.length() == 0)
		{	
			hostname = NetworkUtils.getLocalIPAddress();
		}
		
		JServerProperties.setServerhost(hostname);
		
		// delete the OMCA properties file if it exists, and create a new one
		String omcaPropertiesFilePath = JServerProperties.getOMCAPropertiesFile();
		
		if (omcaPropertiesFilePath != null)
		{
			// The OMCA path may contain {0}, filled with the base directory as for the log
			// directory.
			String path = MessageFormat.format(omcaPropertiesFilePath, basedir);
			
			try
			{
				File file = new File(path);
				
				// Deleting and recreating leaves an empty file on every start; any failure here is
				// ignored.
				if (file.exists()) {
					file.delete();
				}
				
				file.createNewFile();
			}
			catch(Exception ex)
			{
				// ignore
			}
		}
	}

	public static void main(String[] args)
	{
		// use args
		try
		{
			start(args);
		}
		catch (Throwable ex)
		{
			// Reflection wraps the server's own failure, so the cause is printed when there is
			// one.
			if (null != ex.getCause()) {
				ex = ex.getCause();
			}
			
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the properties and starts the server through its own class loader.
	 * 
	 * @param args
	 * @throws Exception
	 */
	synchronized private static Object start(String[] args) throws Exception
	{
		// Only a non-null result from the server start marks it running, so a failed start can be
		// retried.
		if (true == mIsRunning) {
			throw new Exception("The J WBEM Server is already running");
		}
		
		if (args.length == 1 && args[0].equals("-h"))
		{
			System.out.println("java -jar jserver.jar");
			System.out.println("Options:");
			System.out.println("\tcom.ws.jserver.basedir={dir}");
			
			System.exit(1);
		}
		
		// load our property files
		loadPropertyFile("jserver.properties");
		
		// Load interface class with our custom class loader
		JServerClassLoader loader = new JServerClassLoader(
				JServerProperties.getBasedir(), getClassPaths(),
				ClassLoader.getSystemClassLoader());
		
		mClass = loader.loadClass(JWBEMSERVER_CLASS);
		Class<?> params[] = new Class[1];
		params[0] = JServerProperties.class;
		Method method = mClass.getMethod(STARTJWBEMSERVER, params);
		Object returnObject = method.invoke(null, mProperties);
		
		if (returnObject != null)
		{
			mIsRunning = true;
		}
		
		return returnObject;
	}

	/**
	 * extract class paths from JServerProperties
	 */
	private static String[] getClassPaths() {
		// Entries are split on ':' and each is prefixed with "file:", so "lib/a.jar:lib/b.jar"
		// becomes "file:lib/a.jar" and "file:lib/b.jar"; a null class path gives an empty array.
		String classpath  = JServerProperties.getClassPath();
		
		String[] classUrls = new String[0];
		
		if (classpath != null) {
			// Convert to url list for our class loader
			StringTokenizer stClassPath = new StringTokenizer(classpath, ":",
					false);

			classUrls = new String[stClassPath.countTokens()];

			// Build the url list for java File URL format
			for (int i = 0; stClassPath.hasMoreTokens(); i++) {
				classUrls[i] = "file:" + stClassPath.nextToken();
			}
		}
		
		return classUrls;
	}
	
	synchronized public static boolean startServer(String[] args)
	{
		Object object = null;
		
		try
		{
			object = start(args);
		}
		catch (Throwable oops)
		{
			// ignore errors
		}
		
		if (object == null)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Close runs on a new thread and errors there are ignored, so true only means the close was
	 * started; calling this before a successful start fails on the null class and returns false.
	 */
	synchronized public static boolean stopServer()
	{
		try
		{
			final Method method = mClass.getMethod(CLOSE, (Class[])null);
			
			Runnable close = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						method.invoke(null, (Object[])null);
					}
					catch (Exception ex)
					{
						// ignore
					}
				}
			};
			
			Thread stopThread = new Thread(close);
			
			stopThread.start();
			
			mIsRunning = false;
			return true;
		}
		catch (Exception ex)
		{
			// server had trouble shutting down
			return false;
		}
	}
	
	private StartJWBEMServer()
	{
		// hide constructor
	}
}
