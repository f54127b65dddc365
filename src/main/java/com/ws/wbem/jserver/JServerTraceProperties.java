/*
 * Holds the server's trace and logging settings in one static property set shared by the whole
 * process. Constructing an instance loads a file into that set and remembers its name, so the
 * no-argument store writes edited values back to that same file. Static getters and setters each
 * read or write one key named by a JServerConstants entry, and the shown code never clears the
 * set.
 */
package com.ws.wbem.jserver;

import com.ws.utilities.PropertiesWithComments;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;

public class JServerTraceProperties {
	/**
	 * Static, so every instance and every static setter reads and writes this same set.
	 */
	private static final PropertiesWithComments mProperties = new PropertiesWithComments();
	private String mFilename;

    private JServerTraceProperties()
    {
    	
    }
    
	public JServerTraceProperties(String filename) throws IOException {
		this();
		
		load(filename);
		
		mFilename = filename;
	}
	
	/**
	 * The directory value may contain {0}, which is replaced by the base directory, so "{0}/logs"
	 * with base "/opt/js" gives "/opt/js/logs"; an unset directory gives null.
	 */
	public static String getLogFileDirectory() {
		String basedir = JServerProperties.getBasedir();
		
		String path = mProperties.getProperty(JServerConstants.TRACEDIR);
		if(path == null) return null;
		
		return MessageFormat.format(path, basedir);
	}

	public static String getLogFileName() {
		return mProperties.getProperty(JServerConstants.LOG_FILE_NAME);
	}

	public static String getLogFormat() {
		return mProperties.getProperty(JServerConstants.LOG_FILE_FORMAT);
	}
	
	public static Level getLogLevel() {
		String str = mProperties.getProperty(JServerConstants.LOGLEVEL);
                
                return getLogLevelFromIntString(str);
	}
        
	private static Level getLogLevelFromIntString(String aIntString)
	{
            Level retLevel;
            try
            {
			// A null or non-numeric string throws here and falls to the catch, giving OFF; the
			// cases are java.util.logging level values, so "800" gives INFO.
			switch (new Integer(aIntString))
			{
			case 0:
				retLevel = Level.ALL;
				break;
			case 300:
				retLevel = Level.FINEST;
				break;
			case 400:
				retLevel = Level.FINER;
				break;
			case 500:
				retLevel = Level.FINE;
				break;
			case 700:
				retLevel = Level.CONFIG;
				break;
			case 800:
				retLevel = Level.INFO;
				break;
			case 900:
				retLevel = Level.WARNING;
				break;
			case 1000:
				retLevel = Level.SEVERE;
				break;
			// setLogLevel writes 10000 for OFF, so this case reads it back.
			case 10000:
				retLevel = Level.OFF;
				break;
			// Any other number, such as "850", turns logging off.
			default:
				retLevel = Level.OFF;
				break;
			}
		} catch (Exception ex)
		{
			retLevel = Level.OFF;
		}
		return retLevel;
	}	
	
	public static String getMaxLogFileSize() {
		return mProperties.getProperty(JServerConstants.LOG_BYTE_LIMIT);
	}
	
	public static String getNumberOfLogs() {
		return mProperties.getProperty(JServerConstants.LOG_NUM_FILES);
	}

	public static void load(String filename) throws IOException {
		// The stream is closed even when parsing fails.
		try(FileInputStream stream = new FileInputStream(filename)) {
			mProperties.load(stream);
		}
	}

	public static void setLogFileDirectoy(String value) {
		mProperties.setProperty(JServerConstants.TRACEDIR, value);
	}

	public static void setLogFileName(String value) {
		mProperties.setProperty(JServerConstants.LOG_FILE_NAME, value);
	}

	public static void setLogFormat(String value) {
		mProperties.setProperty(JServerConstants.LOG_FILE_FORMAT, value);
	}

	public static void setLogLevel(Level level) {
		// WARNING gives "900".
		String strLevel = Integer.toString(level.intValue());

                // OFF and ALL have the extreme int values, so they are written as 10000 and 0;
                // without "0", ALL would fall to the getter's default and read back as OFF.
                if (level == Level.OFF)
                    strLevel = "10000";
                else if (level == Level.ALL)
                    strLevel = "0";
            
            
		mProperties.setProperty(JServerConstants.LOGLEVEL, strLevel);
	}
	
	public static void setMaxLogFileSize(String size) {
		mProperties.setProperty(JServerConstants.LOG_BYTE_LIMIT, size);
	}
	
	public static void setNumberOfLogs(String number) {
		mProperties.setProperty(JServerConstants.LOG_NUM_FILES, number);
	}
	
	public void store() throws IOException {
		// mFilename is set only by the public constructor.
		store(mFilename);
	}
	
	public void store(String filename) throws IOException {
		try(FileOutputStream stream = new FileOutputStream(filename)) {
			// Writes the whole shared set, including keys changed through the static setters.
			mProperties.store(stream, "");
		}
	}
}
