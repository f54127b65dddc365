/*
 * Starts and stops the server inside the test JVM, then runs -h in a child JVM. The running server
 * is found as a live thread named JWBEMServer through Thread.getAllStackTraces, and a second start
 * while it runs returns false.
 */
package com.ws.wbem.jserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Runs in bin/, the run directory, with the settings that ship there. */
public class StartJWBEMServerTest {
	private static Thread serverThread() {
		for(Thread thread : Thread.getAllStackTraces().keySet()) {
			if("JWBEMServer".equals(thread.getName())) return thread;
		}
		return null;
	}

	@Test
	public void startsAndStopsTheServer() throws Exception {
		File cpaFile = new File("../target/cpaport.properties");
		// Seeds the cpaport file with content; the zero-length check below shows startup empties
		// the file at the path that getOMCAPropertiesFile reports.
		Files.write(cpaFile.toPath(), "old".getBytes());

		assertTrue(StartJWBEMServer.startServer(new String[0]));
		Thread server = serverThread();
		assertNotNull(server);
		assertFalse(JServerProperties.getClassPath().contains("{0}"));
		assertNotNull(JServerProperties.getServerHost());
		assertEquals(0, new File(JServerProperties.getOMCAPropertiesFile()).length());
		assertTrue(Files.isSameFile(cpaFile.toPath(), Paths.get(JServerProperties.getOMCAPropertiesFile())));

		assertFalse(StartJWBEMServer.startServer(new String[0]));

		assertTrue(StartJWBEMServer.stopServer());
		// Waits at most five seconds for the thread to end after stopServer.
		server.join(5000);
		assertFalse(server.isAlive());
	}

	@Test
	public void helpPrintsUsageAndExits() throws Exception {
		// The child's class path is only the directory or jar that StartJWBEMServer was loaded
		// from.
		String classes = new File(StartJWBEMServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
				StartJWBEMServer.class.getName(), "-h").redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try(InputStream in = process.getInputStream()) {
			byte[] buffer = new byte[1024];
			for(int n; (n = in.read(buffer)) != -1; ) output.write(buffer, 0, n);
		}
		// -h prints a usage line naming jserver.jar and exits with status 1.
		assertEquals(1, process.waitFor());
		assertTrue(output.toString().contains("java -jar jserver.jar"));
	}
}
