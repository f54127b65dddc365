/*
 * Checks JServerTraceProperties, whose static values each load replaces, and how loglevel numbers
 * map to java.util.logging levels and back.
 */
package com.ws.wbem.jserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JServerTracePropertiesTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private File write(String text) throws Exception {
		File file = new File(mFolder.getRoot(), "jservertrace.properties");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	private Level stored(String number) throws Exception {
		JServerTraceProperties.load(write("com.ws.jserver.loglevel=" + number + "\n").getPath());
		return JServerTraceProperties.getLogLevel();
	}

	@Test
	public void loadsAndStoresBackToItsFile() throws Exception {
		File file = write("com.ws.jserver.logdirectory={0}/logs\ncom.ws.jserver.loglevel=800\n");
		JServerTraceProperties trace = new JServerTraceProperties(file.getPath());
		// This is set after loading, so the {0} in the log directory is filled in when the getter
		// runs.
		JServerProperties.setBasedir("/opt/ws");

		// 800 is the integer value of Level.INFO.
		assertEquals(Level.INFO, JServerTraceProperties.getLogLevel());
		assertEquals("/opt/ws/logs", JServerTraceProperties.getLogFileDirectory());

		JServerTraceProperties.setLogLevel(Level.ALL);
		trace.store();
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		// store writes back to the file given to the constructor and keeps the {0} unresolved.
		assertTrue(text.contains("com.ws.jserver.loglevel=0"));
		assertTrue(text.contains("com.ws.jserver.logdirectory={0}/logs"));
	}

	@Test
	public void mapsStoredLevels() throws Exception {
		assertEquals(Level.OFF, stored("10000"));
		assertEquals(Level.ALL, stored("0"));
		// 0 gives ALL, the number store writes for it, while 10000, 123 and a non-number all give
		// OFF.
		assertEquals(Level.OFF, stored("123"));
		assertEquals(Level.OFF, stored("high"));

		for(Level level : new Level[] {Level.OFF, Level.ALL, Level.WARNING}) {
			JServerTraceProperties.setLogLevel(level);
			assertEquals(level, JServerTraceProperties.getLogLevel());
		}
	}

	@Test
	public void logDirectoryIsNullWhenUnset() throws Exception {
		// Removes the key straight from the private static mProperties by reflection; the change
		// stays for any later test in this JVM.
		Field field = JServerTraceProperties.class.getDeclaredField("mProperties");
		field.setAccessible(true);
		((Properties) field.get(null)).remove("com.ws.jserver.logdirectory");

		assertNull(JServerTraceProperties.getLogFileDirectory());
	}
}
