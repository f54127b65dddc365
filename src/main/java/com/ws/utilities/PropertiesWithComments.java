package com.ws.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Properties that keep the comment and blank lines they were loaded with, each above the key that
 * followed it, and write them back in load order when stored.
 */
public class PropertiesWithComments extends Properties {
	private static final long serialVersionUID = 1L;
	private static final String ENCODING = "ISO-8859-1";
	/** The comment lines above each key, in the order the keys were loaded or set. */
	private final Map<String, List<String>> mComments = new LinkedHashMap<String, List<String>>();
	/** The comment lines after the last key. */
	private List<String> mTrailing = new ArrayList<String>();

	/**
	 * Reads the stream as Properties.load does, one logical line at a time, so that every comment
	 * and blank line can be kept with the key that follows it.
	 */
	public synchronized void load(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for(int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
		// ISO-8859-1 is the charset Properties.load(InputStream) reads. The limit -1 keeps
		// trailing empty pieces, so blank lines at the end survive. "\r\n" comes first so a CRLF
		// counts as one break.
		String[] lines = bytes.toString(ENCODING).split("\r\n|\r|\n", -1);
		List<String> comments = new ArrayList<String>();

		for(int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// Properties treats space, tab and form feed as leading whitespace, so a line holding
			// only these counts as blank.
			String trimmed = line.replaceFirst("^[ \t\f]+", "");
			if(trimmed.isEmpty() || trimmed.charAt(0) == '#' || trimmed.charAt(0) == '!') {
				// the split leaves an empty piece after the last line break, which is no line
				if(i < lines.length - 1 || !line.isEmpty()) comments.add(line);
				continue;
			}
			// a line ending in an odd number of backslashes goes on in the next line
			StringBuilder logical = new StringBuilder(line);
			while(endsInEscape(line) && i < lines.length - 1) {
				line = lines[++i];
				logical.append('\n').append(line);
			}
			Properties entry = new Properties();
			entry.load(new StringReader(logical.toString()));
			for(String key : entry.stringPropertyNames()) {
				// A key loaded twice keeps its first place in the order but takes the comments
				// above its last occurrence.
				mComments.put(key, comments);
				super.put(key, entry.getProperty(key));
			}
			// Each key gets a new list, so the next comments never join this key's list.
			comments = new ArrayList<String>();
		}
		mTrailing = comments;
	}

	public synchronized Object setProperty(String key, String value) {
		// A key set without being loaded gets no comment lines and is written after the loaded
		// keys. An existing key keeps its place and comments.
		if(!mComments.containsKey(key)) mComments.put(key, new ArrayList<String>());
		return super.setProperty(key, value);
	}

	/**
	 * Writes the header and the entries as Properties.store does, each key below its comment
	 * lines, then the comment lines that stood after the last key.
	 */
	public synchronized void store(OutputStream out, String comments) throws IOException {
		String eol = System.getProperty("line.separator");
		// This gives the header comment and date line exactly as Properties.store writes them.
		StringBuilder text = new StringBuilder(format(new Properties(), comments));

		for(Map.Entry<String, List<String>> keyComments : mComments.entrySet()) {
			for(String line : keyComments.getValue()) text.append(line).append(eol);
			Properties entry = new Properties();
			entry.setProperty(keyComments.getKey(), getProperty(keyComments.getKey()));
			// with no comments the first line is the date line; the entry follows it
			String stored = format(entry, null);
			// For example, "#<date>" + eol + "a=b" + eol leaves "a=b" + eol, escaped as store
			// escapes it.
			text.append(stored.substring(stored.indexOf(eol) + eol.length()));
		}
		for(String line : mTrailing) text.append(line).append(eol);
		out.write(text.toString().getBytes(ENCODING));
		out.flush();
	}

	private static String format(Properties properties, String comments) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		properties.store(bytes, comments);
		return bytes.toString(ENCODING);
	}

	/**
	 * Only an odd count continues the line: "a\\\\" ends in an escaped backslash, and "a\\\\\\"
	 * continues.
	 */
	private static boolean endsInEscape(String line) {
		int slashes = 0;
		for(int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) slashes++;
		return slashes % 2 == 1;
	}
}
