/*
 * Loads server classes from URLs added at run time, and can check that a class's jar entry is
 * signed by a certificate found in a JKS keystore. Constructors store the base directory in a
 * static field shared by all instances. addToClassPath then expands "{0}" in file: URLs with that
 * directory before adding them. Code loaded here is granted all permissions. verifyClassAuthorized
 * returns true until setKeystoreInfo supplies a password. After that it reads the class's jar in
 * full, finds the class entry's signers and looks them up in a keystore that is loaded lazily into
 * another shared static field.
 */
package com.ws.wbem.jserver;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PermissionCollection;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JServerClassLoader extends URLClassLoader {
	private static final String FILEURL = "file:";
	/**
	 * Static, so the latest constructor that takes a base directory sets it for every instance,
	 * and the parent-only constructor leaves it as it was.
	 */
	private static String mBaseDir;
	private static KeyStore mKeyStore = null;
	private static String mKeystorePassword = null;
	private static String mKeystoreFile = null;

	public JServerClassLoader(String baseDir, String classPath, ClassLoader parent) {
		super(new URL[0], parent);

		mBaseDir = baseDir;
		addToClassPath(classPath);
	}

	public JServerClassLoader(String baseDir, String[] classPaths, ClassLoader parent) {
		super(new URL[0], parent);

		mBaseDir = baseDir;
		if(classPaths != null) {
			for(String cp : classPaths) addToClassPath(cp);
		}
	}

	public JServerClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}

	public void addToClassPath(URL url) {
		try {
			addURL(url);
		} catch(Exception e) {
			throw new IllegalArgumentException();
		}
	}

	public void addToClassPath(String cp) {
		if(null == cp || cp.isEmpty()) return;
		try {
			if(cp.regionMatches(true, 0, FILEURL, 0, FILEURL.length())) {
				// Only file: URLs are formatted, and the prefix is matched case-insensitively;
				// e.g. "file:{0}/lib/p.jar" with base directory "/opt/js" becomes
				// "file:/opt/js/lib/p.jar".
				cp = MessageFormat.format(cp, mBaseDir);
			}
			addToClassPath(new URL(cp));
		} catch(MalformedURLException e) {
			throw new IllegalArgumentException();
		}
	}

	public synchronized Class<?> loadClass(String name) throws ClassNotFoundException {
		return super.loadClass(name);
	}

	protected PermissionCollection getPermissions(CodeSource codesource) {
		// Every code source gets AllPermission, whatever its origin or signature.
		PermissionCollection pc = new AllPermission().newPermissionCollection();
		pc.add(new AllPermission());
		return pc;
	}

	public synchronized void setKeystoreInfo(String name, String password) {
		// A keystore already cached in mKeyStore is kept, and the new file and password take
		// effect at the next readKeystore call.
		mKeystoreFile = name;
		mKeystorePassword = password;
	}

	public synchronized boolean verifyClassAuthorized(String className) {
		boolean returnValue = true;
		// If there's no keystore defined, then everything is OK
		if(mKeystorePassword == null) return returnValue;
		JarFile jarFile = null;
		final String resourceName = className.replace('.', '/').concat(".class");
		final URL url = findResource(resourceName);

		if(url == null) {
			returnValue = false;
		} else {
			try {
				try {
					jarFile = AccessController.doPrivileged(
						new PrivilegedExceptionAction<JarFile>() {
							public JarFile run() throws Exception {
								// The cast assumes a jar: URL; for a class found elsewhere it
								// throws, and the outer catch turns that into false.
								return ((JarURLConnection) url.openConnection()).getJarFile();
							}
						}
					);
				} catch(PrivilegedActionException pe) {
					SecurityException se = new SecurityException("Cannot verify " + url.toString());
					se.initCause(pe);
					throw se;
				}
				// Every entry is read to its end because a JarEntry reports its certificates only
				// after its data has been fully read and verified, and any read failure, such as a
				// signature mismatch, returns false.
				byte[] buffer = new byte[8192];
				BufferedInputStream jarStream = null;
				try {
					Enumeration<JarEntry> e = jarFile.entries();
					while(e.hasMoreElements()) {
						JarEntry entry = e.nextElement();
						jarStream = new BufferedInputStream(jarFile.getInputStream(entry));
						try {
							while(jarStream.read(buffer, 0, buffer.length) != -1); // process the input stream
						} finally {
							jarStream.close();
						}
					}
				} catch(Throwable throwable) {
					return false; // Go no further
				}

				// From here the answer is true only if the matching entry has a signer whose
				// certificate the keystore knows.
				returnValue = false;
				// If the entry is signed, was it signed by an identity or a certificate that is in the keystore?
				Enumeration<JarEntry> entriesEnum = jarFile.entries();
				while(jarFile != null && entriesEnum.hasMoreElements()) {
					JarEntry entry = entriesEnum.nextElement();
					// The name is compared case-insensitively with the resource path, e.g.
					// "a/b/C.class" for class a.b.C.
					if(null != entry && !entry.isDirectory() && entry.getName().equalsIgnoreCase(resourceName)) {
						Certificate[] certs = entry.getCertificates();
						if(certs == null || certs.length == 0) {
							returnValue = false;
							break;
						}

						int i = 0;
						boolean authorized = false;
						boolean keyStoreInit = false;
						// Initialize from static keyStore
						if(mKeyStore == null) {
							readKeystore();
							if(mKeyStore == null) {
								// Not able to load the keystore
								returnValue = false;
								break;
							}
							keyStoreInit = true;
						}

						// At most two passes run: if the keystore was just loaded, one miss ends
						// the loop by setting i to 2, while a miss against a cached keystore
						// reloads it from the file once and checks again.
						while(!authorized && i < 2) {
							if(certs != null) {
								for(int j = 0; j < certs.length; j++) {
									try {
										if(mKeyStore.getCertificateAlias(certs[j]) != null) {
											// Alias exists
											authorized = true;
											break;
										}
									} catch(KeyStoreException e) {
										// might happen if key store not initialized properly
									}
								}
							}
							if(authorized) break;
							// not found ---
							// if key store not yet initialized initialize from keyStore
							if(!keyStoreInit) {
								readKeystore();
								if(mKeyStore == null) {
									// Not able to load the keystore
									return false;
								}
								keyStoreInit = true;
							} else {
								i = 2;
							}
						}
						if(authorized) {
							returnValue = true;
							break; // no need to go any further
						}
					}
				}
			} catch(Throwable t) {
				return false;
			}
		}
		return returnValue;
	} 

	private void readKeystore() {
		try {
			if(mKeystoreFile == null) System.out.println("JServerClassLoader keystore name is null");
			// mKeyStore is assigned before load, so if loading fails it stays non-null but
			// unloaded, and its lookups then throw KeyStoreException, which the caller ignores,
			// leaving the class unauthorized.
			mKeyStore = KeyStore.getInstance("JKS");
			try(FileInputStream keystoreStream = new FileInputStream(mKeystoreFile)) {
				mKeyStore.load(keystoreStream,mKeystorePassword.toCharArray());
			}
		} catch(Exception e) {
			System.out.println("Could not load provider authorization keystore file or password for this file is invalid: " + mKeystoreFile);
		}
	}
}
