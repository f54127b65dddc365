/*
 * Checks JServerProperties, whose accessors are static, so both tests share one set of values that
 * each constructor or load call refills. Files are written as ISO-8859-1, the encoding Properties
 * files are read in.
 */
package com.ws.wbem.jserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JServerPropertiesTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File file = new File(mFolder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file.getPath();
	}

	@Test
	public void loadsWithBasedirAndSplitsServices() throws Exception {
		String file = write("jserver.properties", "classpath={0}/lib/a.jar\n"
				+ "com.ws.jserver.bindto=\n"
				+ "com.ws.jserver.services=a , b\n");
		new JServerProperties("/opt/ws", file);

		assertEquals("/opt/ws/lib/a.jar", JServerProperties.getClassPath());
		assertNull(JServerProperties.getBindIP());
		assertEquals(Arrays.asList("a", "b"), JServerProperties.getServices());

		List<String> services = Arrays.asList("http", "https");
		JServerProperties.setServices(services);
		JServerProperties.store(file);
		// Changing the list before reloading shows that the value comes back from the file.
		JServerProperties.setServices(Arrays.asList("none"));
		JServerProperties.load(file);
		assertEquals(services, JServerProperties.getServices());
	}

	@Test
	public void storeKeepsCommentsAboveTheirKeys() throws Exception {
		String file = write("commented.properties", "# the services\n"
				+ "com.ws.jserver.services=http\n"
				+ "\n"
				+ "! where it binds\n"
				+ "com.ws.jserver.bindto=C:\\\\srv\\\\a=b c\n"
				+ "# the end\n");
		new JServerProperties(file);
		// Leading and trailing spaces, ':' and '=' need escaping on store to come back unchanged.
		String bind = " x:y = z ";
		JServerProperties.setBindIP(bind);
		JServerProperties.setSchemaName("Schema");
		String stored = mFolder.getRoot() + "/stored.properties";
		JServerProperties.store(stored);

		List<String> lines = Files.readAllLines(new File(stored).toPath(), StandardCharsets.ISO_8859_1);
		int services = lines.indexOf("com.ws.jserver.services=http");
		assertEquals("# the services", lines.get(services - 1));
		int bindto = lines.indexOf("! where it binds") + 1;
		// The blank line before the bindto comment stays in place, two lines above the key.
		assertEquals("", lines.get(bindto - 2));
		assertTrue(lines.get(bindto).startsWith("com.ws.jserver.bindto="));
		assertTrue(lines.contains("com.ws.jserver.schemaname=Schema"));
		assertEquals("# the end", lines.get(lines.size() - 1));

		JServerProperties.setBindIP("none");
		JServerProperties.load(stored);
		assertEquals(bind, JServerProperties.getBindIP());
		JServerProperties.load(file);
		assertEquals("C:\\srv\\a=b c", JServerProperties.getBindIP());
	}
}
