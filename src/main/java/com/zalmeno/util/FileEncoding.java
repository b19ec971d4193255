package com.zalmeno.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Opens files for reading and writing text in UTF-8.
 */
public class FileEncoding {

	/**
	 * Opens a file for reading UTF-8 text.
	 * 
	 * @param file the file to read.
	 * @return the reader.
	 * @throws FileNotFoundException if the file cannot be opened.
	 */
	public static Reader newUTF8FileReader(File file) throws FileNotFoundException {
		return new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
	}

	/**
	 * Opens a file for writing UTF-8 text, replacing its content.
	 * 
	 * @param file the file to write.
	 * @return the writer.
	 * @throws FileNotFoundException if the file cannot be created.
	 */
	public static Writer newUTF8FileWriter(File file) throws FileNotFoundException {
		return new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
	}
}
