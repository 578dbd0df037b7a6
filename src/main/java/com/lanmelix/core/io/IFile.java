package com.lanmelix.core.io;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * utility for read/save to a file 
 *
 */
public interface IFile {

	/**
	 * get the file path
	 * @return a String file path
	 */
	public String filePath();

	/**
	 * @return true if the file exists | false otherwise
	 */
	public boolean exists();

	/**
	 * delete the file permanently
	 */
	public void deleteFile();
	
	/**
	 * @return the file's last modified timestamp 
	 */
	public long lastModified();

	/**
	 * @return String the file content
	 */
	public String read();
	
	/**
	 * @return byte Array of the file's content
	 */
	public byte[] readBytes()throws FileNotFoundException;

	/**
	 * save file as string
	 * @param content to be saved
	 */
	public void save(String content) throws IOException;

	/**
	 * @param bytes to to write in the file
	 * @param off - the start offset in the data.
	 * @param length - the number of bytes to write.
	 */
	public void save(byte[] bytes, int off, int length)throws IOException;

}
