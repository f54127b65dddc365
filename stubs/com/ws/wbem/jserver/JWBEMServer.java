/*
 * Stand-in for the WBEM server that StartJWBEMServer loads through its JServerClassLoader. The real
 * server is not part of this code; this one only says what it was started with and keeps the
 * process alive until it is closed. No sockets, no protocol.
 */
package com.ws.wbem.jserver;

public class JWBEMServer {
	private static Thread mThread;

	public static synchronized Object StartJWBEMServer(JServerProperties properties) {
		System.out.println("JWBEMServer stand-in started: host " + JServerProperties.getServerHost()
				+ ", services " + JServerProperties.getServices()
				+ ", log level " + JServerTraceProperties.getLogLevel());
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// a non-daemon thread, so the process stays up until close()
					Thread.sleep(Long.MAX_VALUE);
				} catch(InterruptedException ex) {
					// closed
				}
			}
		}, "JWBEMServer");
		mThread.start();
		return mThread;
	}

	public static synchronized void close() {
		if(mThread != null) mThread.interrupt();
		System.out.println("JWBEMServer stand-in stopped");
	}
}
