/*
 * Builds jars in a temporary folder, each holding the compiled NetworkUtils class, and checks that
 * JServerClassLoader finds them through a class path entry with a {0} placeholder and accepts or
 * refuses them by signer. Keystores and signatures come from the JDK's keytool and jarsigner, run
 * as child processes in that folder.
 */
package com.ws.wbem.jserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JServerClassLoaderTest {
	private static final String CLASS_NAME = "com.ws.utilities.NetworkUtils";
	private static final String PASSWORD = "secret";

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private File jar(String name) throws Exception {
		File file = new File(mFolder.getRoot(), name);
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The class is copied from the test class path under its slash-separated resource name; if
		// it is absent the stream is null and the copy throws.
		String entry = CLASS_NAME.replace('.', '/') + ".class";
		try(JarOutputStream out = new JarOutputStream(new FileOutputStream(file), manifest);
				InputStream in = getClass().getClassLoader().getResourceAsStream(entry)) {
			out.putNextEntry(new JarEntry(entry));
			byte[] buffer = new byte[8192];
			for(int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
		}
		return file;
	}

	private void tool(String... command) throws Exception {
		// Runs the tool from the running JDK's bin directory and rewrites the caller's array in
		// place.
		command[0] = System.getProperty("java.home") + "/bin/" + command[0];
		File log = new File(mFolder.getRoot(), "tool.log");
		Process process = new ProcessBuilder(command).directory(mFolder.getRoot())
				.redirectErrorStream(true).redirectOutput(log).start();
		// A nonzero exit fails the test, with the tool's merged output as the message.
		assertEquals(new String(Files.readAllBytes(log.toPath())), 0, process.waitFor());
	}

	private String keystore(String name, String alias) throws Exception {
		// Each keystore holds one RSA key pair named after its alias, valid for two days.
		tool("keytool", "-genkeypair", "-keystore", name, "-storetype", "JKS", "-storepass", PASSWORD,
				"-keypass", PASSWORD, "-alias", alias, "-keyalg", "RSA", "-dname", "CN=" + alias, "-validity", "2");
		return new File(mFolder.getRoot(), name).getPath();
	}

	private boolean verify(String jarName) throws Exception {
		String[] classPath = {"file:{0}/" + jarName};
		return new JServerClassLoader(mFolder.getRoot().getPath(), classPath, null).verifyClassAuthorized(CLASS_NAME);
	}

	@Test
	public void loadsFromBasedirClassPath() throws Exception {
		jar("plain.jar");
		JServerClassLoader loader = new JServerClassLoader(mFolder.getRoot().getPath(),
				new String[] {"file:{0}/plain.jar"}, null);
		assertEquals(loader, loader.loadClass(CLASS_NAME).getClassLoader());
	}

	@Test
	public void verifiesSignersAgainstKeystore() throws Exception {
		jar("unsigned.jar");
		jar("signed.jar");
		jar("stranger.jar");
		String trusted = keystore("trusted.jks", "trusted");
		String other = keystore("other.jks", "stranger");
		tool("jarsigner", "-keystore", trusted, "-storetype", "JKS", "-storepass", PASSWORD, "signed.jar", "trusted");
		tool("jarsigner", "-keystore", other, "-storetype", "JKS", "-storepass", PASSWORD, "stranger.jar", "stranger");

		// The test relies on setKeystoreInfo reaching the loaders that verify() creates later, not
		// only this throwaway instance.
		new JServerClassLoader(null).setKeystoreInfo(null, null);
		assertTrue(verify("unsigned.jar"));

		new JServerClassLoader(null).setKeystoreInfo(trusted, PASSWORD);
		assertTrue(verify("signed.jar"));
		// With a keystore set, both an unsigned jar and one signed by a key outside that keystore
		// are refused.
		assertFalse(verify("unsigned.jar"));
		assertFalse(verify("stranger.jar"));
	}
}
