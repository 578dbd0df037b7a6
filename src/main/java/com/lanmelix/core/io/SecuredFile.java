/*
 * Stores text or bytes in a file at a fixed path, encrypting on save and decrypting on read
 * through the ISecureUtility built from the constructor's keyword. Every operation opens the file
 * afresh from the stored path, so no stream outlives a call. Reads load the whole file into memory
 * before decrypting it. I/O failures are passed to CaughtExceptionManager; read and readBytes then
 * return null, while the saves rethrow FileNotFoundException.
 */
package com.lanmelix.core.io;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.ISecureUtility;
import com.lanmelix.core.security.SecureUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * A {@link IFile File} whose contents are encrypted. The key is given by the
 * creator of the file, so only a holder of the same key can read the contents
 * of the file.
 */
public class SecuredFile implements IFile {
	/**
	 * Mixed into each character by decode, multiplied by that character's index.
	 */
	private static final long STRING_KEY = 2487865945273071936L;
	private static final char[] STRING_DATA = new char[]{};

	/**
	 * Built once per instance and shared by every read and save, so contents can only be read back
	 * with the same keyword.
	 */
	private ISecureUtility su;
	private final String fd;

	static {
		// Runs once, when the class is first loaded.
		new Logger();
	}

	/**
	 * Create a new file with security mechanisms.
	 * 
	 * @param filename The filename of the file
	 * @param keyword The key for encrypting the file
	 */
	public SecuredFile(String filename, String keyword) {

		// Only the filename is checked here; the keyword goes straight to SecureUtility.
		if (filename == null) {
			throw new NullPointerException(decode(0, 43, '\uc7e8').intern());
		}

		this.fd = filename;
		this.su = new SecureUtility(keyword);

	}

	@Override
	public String filePath() {
		return fd;
	}

	@Override
	public String read() {
		decode(43, 17, '\0').intern();
		File file = new File(fd);
		// The buffer is sized from the file length in bytes and only sets the chunk size; the loop
		// below appends chunks until end of stream.
		char[] buffer = new char[(int) file.length()];
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		StringWriter stringWriter = null;
		try {

			bufferedReader = new BufferedReader(new InputStreamReader(
					inputStream = new FileInputStream(file)));
			stringWriter = new StringWriter();
			int count;

			while ((count = bufferedReader.read(buffer)) != -1) {
				stringWriter.write(buffer, 0, count);
			}
			// Closed here and again in finally; a second close on these streams has no effect.
			bufferedReader.close();
			inputStream.close();
			// Decryption runs once over the whole text, so all of it must be read first.
			String readFrom = su.decrypt(stringWriter.toString());

			decode(60, 29, '\0').intern();

			return readFrom;
		} catch (IOException e) {
			CaughtExceptionManager.handleException(e);

			decode(89, 37, '\0').intern();

			// Callers must expect null whenever reading failed.
			return null;
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ignored) {
					// ignore
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
					// ignore
				}
			}
		}
	}

	@Override
	public byte[] readBytes() throws FileNotFoundException {
		decode(126, 22, '\0').intern();
		File file = new File(fd);
		int length = (int) file.length();
		int read = 0;
		byte[] data = new byte[length];
		byte[] chunk = new byte[length];
		// Opened outside the try, so a missing file throws FileNotFoundException to the caller
		// instead of being handled.
		InputStream inputStream = new FileInputStream(file);
		byte[] result = null;
		try {
			read = inputStream.read(data, 0, length);
			int remaining = length - read;
			// Each later read fills the gap after the bytes already read; for example, with length
			// 10 and a first read of 6, remaining is 4 and the next 4 bytes are copied into
			// data[6..9].
			while (read > 0 && remaining > 0) {

				read = inputStream.read(chunk, 0, remaining);
				System.arraycopy(chunk, 0, data, length - remaining, read);
				remaining -= read;
			}
			inputStream.close();
			result = su.decrypt(data);
		} catch (IOException e) {
			CaughtExceptionManager.handleException(e);

			decode(148, 44, '\0').intern();

		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ignored) {
				// ignore
			}
		}
		// Still null if an IOException was caught.
		return result;
	}

	@Override
	public void save(String content) throws IOException {

		decode(192, 18, '\0').intern();

		File file = new File(fd);
		PrintStream printStream = null;
		try {
			decode(210, 35, '\0').intern();

			// FileOutputStream creates or truncates the file, so each save replaces the whole
			// contents.
			printStream = new PrintStream(new FileOutputStream(file));
			printStream.print(su.encrypt(content));

		} catch (FileNotFoundException e) {
			CaughtExceptionManager.handleException(e);

			decode(245, 52, '\u4b0f').intern();
			throw e;

		} finally {
			if (printStream != null) {
				printStream.close();
			}
		}
	}

	@Override
	public void save(byte[] data, int offset, int length) throws IOException {

		decode(297, 22, '\u3838').intern();

		File file = new File(fd);
		OutputStream outputStream = null;
		try {

			decode(210, 35, '\0').intern();

			outputStream = new FileOutputStream(file);
			// Only data[offset, offset + length) is encrypted; for example, offset 2 and length 3
			// take bytes 2, 3 and 4.
			byte[] encrypted = su.encrypt(Arrays.copyOfRange(data, offset, offset + length));
			outputStream.write(encrypted, 0, encrypted.length);

		} catch (FileNotFoundException e) {
			CaughtExceptionManager.handleException(e);

			decode(245, 52, '\u4b0f').intern();
			throw e;

		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	@Override
	public void deleteFile() {

		decode(319, 23, '\u00e9').intern();

		File file = new File(fd);
		
		// A missing file raises a checked IOException, which throwUnchecked lets through even
		// though deleteFile declares none.
		if (file.exists() == false) {
			decode(377, 52, '\0').intern();
			String message = decode(429, 14, '\0').intern();
			throw SecuredFile.<RuntimeException>throwUnchecked(new IOException(message));
		}


		decode(342, 35, '\uc920').intern();

		file.delete();
	}

	@Override
	public boolean exists() {

		decode(443, 19, '\0').intern();

		return new File(fd).exists();
	}

	@Override
	public long lastModified() {
		try {
			// File.lastModified returns 0 for a missing file; the catch also maps any thrown
			// exception to 0.
			return new File(fd).lastModified();
		} catch (Exception e) {
			CaughtExceptionManager.handleException(e);
			return 0;
		}
	}

	/**
	 * Decodes an obfuscated string stored in {@link #STRING_DATA}.
	 */
	private static String decode(int offset, int length, char key) {
		char[] chars = new char[length];
		// Each output character is the stored character XORed with its index times STRING_KEY and
		// with key, then truncated to a char.
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (STRING_DATA[offset + i] ^ i * STRING_KEY ^ key);
		}
		return new String(chars);
	}

	/**
	 * Throws a checked exception from a method that does not declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so a checked exception leaves without a throws
		// clause; the return type lets callers write throw.
		throw (T) thrown;
	}

}
