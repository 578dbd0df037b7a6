/*
 * Downloads a URL into a file and decodes image files into downsampled bitmaps, through one
 * process-wide instance. downloadFile does the blocking work: it opens a connection with short
 * timeouts, streams the body to disk through copyStream, and returns the file, or null after
 * deleting any partial file. downloadFileInBackground queues that call on a single worker thread
 * and reports the absolute path, or null, to a listener. decodeImageFile does not depend on the
 * download path; it reads a file twice, once for its size and once for its pixels.
 */
package com.alrano.android.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.alrano.android.advert.AppJSInterface;
import com.alrano.android.re.AppWakeLock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppMediaDownloader {

	/**
	 * Created eagerly when the class loads; the constructor is private, so this is the only
	 * instance.
	 */
	private static AppMediaDownloader instance = new AppMediaDownloader();
	public static AppMediaDownloader getInstance() { return instance; }

	private static final int DEFAULT_POOL_SIZE = 1;
	/**
	 * With one thread, submitted downloads run strictly one after another in submission order;
	 * nothing in this class shuts the pool down.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);

	private AppMediaDownloader() {
		super();
	}

	/**
	 * Returns null if the URL is malformed, the connection cannot be opened, or opening, reading
	 * or writing throws.
	 */
	public File downloadFile(String httpUrl, String dirName, String fileName) {
		URL url;
		try {
			url = new URL(httpUrl);
		} catch (MalformedURLException e) {
			AppLog.e("AlraNo", AppJSInterface.e("")+e);
			return null;
		}

		HttpURLConnection urlConnection;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			AppLog.e("AlraNo", AppWakeLock.e("")+e);
			return null;
		}
		// A connect time over 3 s, or a gap over 5 s between reads, throws during the copy and
		// takes the delete-and-return-null path.
		urlConnection.setConnectTimeout(3000);
		urlConnection.setReadTimeout(5000);
		urlConnection.setInstanceFollowRedirects(true);

		File file = null;
		OutputStream out = null;
		InputStream input = null;
		try {
			// FileOutputStream creates or truncates the file; if dirName does not exist it throws,
			// and the method returns null.
			file = new File(dirName, fileName); 
			out = new FileOutputStream (file);
			input = urlConnection.getInputStream();
			copyStream(input, out);
			out.close();
		} catch (Exception e) {
			AppLog.e("AlraNo", AppJSInterface.e("")+e);
			// Once the File object exists, any later failure deletes the partly written file, so
			// callers never receive a truncated download.
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				if (out != null) out.close();
				if (input != null) input.close();
			} catch (IOException ignored) {
			}
			urlConnection.disconnect();
		}
		return file;
	}

	private void copyStream (InputStream in, OutputStream out) throws IOException {
		// Copies in 2048-byte chunks, writing only the bytes read, so the last short chunk is not
		// padded.
		final byte [] buffer = new byte [2048];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Returns null only when the file cannot be opened; the first pass reads just the header, and
	 * the second decodes the pixels at the chosen scale.
	 */
	public Bitmap decodeImageFile(File file) {
		Bitmap bitmap = null;
		try {
			//Decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(file), null, options);

			//Find the correct scale value. It should be the power of 2.
			int orientationThreshold = 70;
			int width = options.outWidth;
			int height = options.outHeight;
			// Halves both sides while both halves stay at or above 70. For a 1000x600 image:
			// 500x300 (2), 250x150 (4), 125x75 (8); the next halves are 62 and 37, so sampleSize
			// is 8. An unreadable header leaves outWidth at -1, which halves to 0, so sampleSize
			// stays 1.
			int sampleSize = 1;
			while(true) {
				if (width/2 < orientationThreshold || height/2 < orientationThreshold)  break;
				width /= 2;
				height /= 2;
				sampleSize *= 2;
			}

			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, o2);
		} catch (FileNotFoundException e) {
			AppLog.e("AlraNo", AppWakeLock.e("")+e);
		}
		return bitmap;
	}

	@SuppressLint("NewApi")
	public boolean downloadFileInBackground(final String httpUrl, final String dirName, final String fileName, final AppMediaDownloaderListener listener) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				File tempFile = downloadFile(httpUrl, dirName, fileName);
				if (tempFile == null) {
					AppLog.e("AlraNo", AppFileEncryption.e("")+httpUrl);
					listener.onCompleted(null);
				}
				else {
					AppLog.d("AlraNo", AppJSInterface.e("")+httpUrl);
					// Make file readable
					if (Build.VERSION.SDK_INT >= 9) {
						if(tempFile.exists()) tempFile.setReadable (true, false);
					}
					listener.onCompleted(tempFile.getAbsolutePath());
				}
			}
		};
		executor.submit(task);
		return true;
	}

	/* Declare listener interface for calling back on completed */
	public interface AppMediaDownloaderListener {
		void onCompleted(String path);
	}

}
