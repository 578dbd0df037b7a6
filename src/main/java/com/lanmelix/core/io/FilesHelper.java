package com.lanmelix.core.io;

import com.lanmelix.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.TreeSet;

/**
 * Writes and reads files addressed by directory and file name
 *
 */
public class FilesHelper {

	private static char charTable[] = new char[] { };

	static {
		new Logger();
	}

	private static boolean makeDirectoryIfMissing(String dirPath)  {
		try {
			File file = new File(dirPath);
			if (!file.exists()) {
				return file.mkdir();
			}
			return true;
		} catch (Exception ignore) {
		}

		return false;
	}

	/**
	 * Writes bytes to a file, creating its directory first if it is missing
	 *
	 * @param dir relative or absolute path of directory the file will be created
	 * @param file file name
	 * @param content bytes[] content of the file
	 * @return true if file was successfully created
	 * @throws UnsupportedEncodingException
	 */
	public static boolean writeToFileWithStatus(String dir, String file, byte[] content) throws UnsupportedEncodingException {

		boolean isSuccesslyWritten = true;
		makeDirectoryIfMissing(dir);

		File f;
		FileOutputStream outFile = null;
		f = new File(dir, file);

		try {
			outFile = new FileOutputStream(f);
			outFile.write(content);
		} catch (FileNotFoundException e) {
			unscramble(new int[]{}, "", false).intern();
			isSuccesslyWritten = false;
		} catch (IOException e2) {
			unscramble(new int[]{}, "", true).intern();
			isSuccesslyWritten = false;
		} finally {
			if (outFile != null) {
				try {
					outFile.close();
				} catch (IOException e3) {
					unscramble(new int[]{}, "", true).intern();
				}
			}
		}

		return isSuccesslyWritten;
	}

	/**
	 * Writes string to a file
	 *
	 * @param dir relative or absolute path of directory the file exist
	 * @param file file name
	 * @param content string content of the file
	 * @return true if file was successfully created
	 */
	public static boolean writeToFileWithStatus(String dir, String file, String content) throws IOException {
		boolean isSuccesslyWritten = false;
		
		makeDirectoryIfMissing(dir);

		File f;
		PrintStream outFile = null;
		f = new File(dir, file);

		try {
			outFile = new PrintStream(new FileOutputStream(f));
			outFile.print(content);
			isSuccesslyWritten = true;
		} catch (FileNotFoundException e) {
			unscramble(new int[]{}, "", false).intern();
		} finally {
			if (outFile != null) {
				outFile.close();
			}
		}

		return isSuccesslyWritten;
	}

	/**
	 * Read file
	 *
	 * @param dir relative or absolute path of directory the file exist
	 * @param file file name
	 * @return content of file
	 */
	public static String readFromFile(String dir, String file) {
		File f = new File(dir, file);
		byte[] bytes = new byte[(int) f.length()];

		String content = null;

		try {
			InputStream is = new FileInputStream(f);
			try {
				is.read(bytes);
				is.close();
				content = new String(bytes);
			} catch (IOException e1) {
			}

		} catch (FileNotFoundException e) {
		}

		return content;
	}

	/**
	 * This method is used to check if the file exists or not
	 *
	 * @param path path to the file
	 * @return true if the file exists, or false if it does not
	 */
	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/**
	 * Get the last modified timestamp (ms) for file
	 *
	 * @param dir directory containing the file
	 * @param file name of the file
	 *
	 * @return time in milliseconds since January 1, 1970 UTC, or zero if a file
	 *         doesn't exist or the filesystem does not support last modification
	 *         dates
	 */
	public static long lastModified(String dir, String file) {
		File fFile = new File(dir, file);

		return fFile.lastModified();
	}

	/**
	 * Get a sorted list of the names of the files in a given directory using {@link TreeSet}
	 *
	 * @param dir path to the directory we want to query
	 * @return a sorted list of the names of the files or null if an error has occurred
	 */
	public static TreeSet<String> getSortedDirectoryContents(String dir) {
		try {
			File[] fromFolderRoot = new File(dir).listFiles();
			TreeSet<String> sortedFiles = new TreeSet<String>();

			for (int i = 0, fromFolderRootLenght = fromFolderRoot.length; i < fromFolderRootLenght; i++) {
				sortedFiles.add(fromFolderRoot[i].getName());
			}
			return sortedFiles;
		} catch (Exception ignore) {
			return null;
		}
	}

	/**
	 * Deletes a file with the provided {@code dir} and {@code fileName}
	 *
	 * @param dir the directory the file exists
	 * @param fileName the name of the file
	 *
	 * @return true if the file is deleted else false
	 */
	public static boolean deleteFile(String dir, String fileName) {
		try {
			return new File(dir, fileName).delete();
		} catch (Exception ignore) {
			return false;
		}
	}

	/**
	 * @param dir the directory the file exists
	 * @param fileName the name of the file
	 *
	 * @return size of a file in bytes if file exists else 0
	 */
	public static long getFileSize(String dir, String fileName) {
		try {
			return new File(dir, fileName).length();
		} catch (Exception ignore) {
			return 0L;
		}
	}


	/**
	 * @param src source file
	 * @param dst destination file
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream input = new FileInputStream(src);
		OutputStream output = new FileOutputStream(dst);
		byte[] buf = new byte[1024];
		int len;
		while ((len = input.read(buf)) > 0) {
			output.write(buf, 0, len);
		}
		input.close();
		output.close();

	}

	/**
	 * Decodes a string from a slice of the character table: array holds offset, length,
	 * shift and rotation; string holds per-character flags; b reverses the result
	 */
	private static String unscramble(int[] array, String string, boolean b) throws UnsupportedEncodingException {
		byte[] flags = (string != null) ? string.getBytes("") : null;
		int offset = array[0];
		int length = array[1];
		int shift = array[2];
		int rotation = array[3];
		char[] source = new char[length];
		System.arraycopy(charTable, offset, source, 0, length);
		char[] result;
		if (flags != null) {
			result = new char[length];
			char previous = '\0';
			for (int i = 0; i < length; i++) {
				if (flags[i] == 1) {
					result[i] = (char) ((source[i] << 1) + 1 - previous);
				} else {
					result[i] = (char) ((source[i] << 1) - previous);
				}
				previous = result[i];
			}
		} else {
			result = source;
		}
		if (rotation > 0) {
			char[] copy = new char[length];
			System.arraycopy(result, 0, copy, 0, length);
			System.arraycopy(copy, 0, result, length - rotation, rotation);
			System.arraycopy(copy, rotation, result, 0, length - rotation);
		}
		if (b) {
			char[] reversed = new char[length];
			for (int i = 0; i < length; i++) {
				reversed[i] = result[length - i - 1];
			}
			result = reversed;
		}
		if (shift > 0) {
			for (int i = 0; i < length; i++) {
				result[i] -= array[2];
			}
		}
		return new String(result);
	}
	
}
