package zalmeno.base.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

/**
 * File helpers: hashing, reading and copying whole files.
 */
public class FileUtil {

	/**
	 * Computes the SHA-256 digest of a file's content.
	 * 
	 * @param file the file to hash.
	 * @return the digest as hex digits.
	 * @throws IOException if the file cannot be read.
	 * @throws GeneralSecurityException if the digest is not available.
	 */
	public static String computeHash(File file) throws IOException, GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return String.valueOf(Hex.encodeHex(digest.digest(Files.readAllBytes(file.toPath()))));
	}

	/**
	 * Reads a whole file as UTF-8 text.
	 * 
	 * @param file the file to read.
	 * @return the file's text.
	 * @throws IOException if the file cannot be read.
	 */
	public static String readFile(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Copies a file, replacing the target.
	 * 
	 * @param from the file to copy.
	 * @param to the copy to write.
	 * @throws IOException if the copy fails.
	 */
	public static void copy(File from, File to) throws IOException {
		copyFile(from, to);
	}

	/**
	 * Copies a file, replacing the target.
	 * 
	 * @param from the file to copy.
	 * @param to the copy to write.
	 * @throws IOException if the copy fails.
	 */
	public static void copyFile(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
