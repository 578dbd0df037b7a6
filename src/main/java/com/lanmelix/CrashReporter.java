/*
 * Captures uncaught exceptions, turns each into a JSON crash report and either queues it in a
 * disk-backed store or hands it to the caught-exception manager before killing the process. A
 * single lazily created instance reads app and device details once in its constructor into static
 * fields that every report reuses. Callers are expected to call readConsent, setPreferences and
 * configure; reports are queued only after consent is read, and the crash counter updates only
 * once preferences are set.
 */
package com.lanmelix;

import android.content.Context;
import android.os.Build;

import com.textcodec.core.CharArrayMixer;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.Exceptions.SelectiveExceptionHandler;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.storage.ISharedPreferences;
import com.lanmelix.core.util.JsonHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class CrashReporter {
	private static long xorKey = 6510514770816275260L;
	private static char[] dataBuffer;
	static {
		dataBuffer = new char[] { };
	}
	
	private SelectiveExceptionHandler exceptionHandler;
	private static final ILogger logger = new Logger();

	private SelectiveExceptionHandler.Listener uncaughtListener;
    private Set<String> ignoredPackages;
	private static JsonCacheStore storage;

	/**
	 * Holds the application context weakly, so the reporter never keeps it alive.
	 */
	private WeakReference<Context> appContextRef;
	private static String versionCode = (String) null;
	private static String buildId = (String) null;
	private String reportUrl;
	private ISharedPreferences preferences;
	private static String appKey = (String) null;
	/**
	 * Stays false unless readConsent finds the stored value 1, so without consent reports go to
	 * CaughtExceptionManager instead of storage.
	 */
	private boolean reportEnabled = false;
	private static String osVersion = (String) null;
	private static String deviceModel = (String) null;
	private boolean started = false;
	private static String deviceManufacturer = (String) null;
	private static CrashReporter instance = (CrashReporter) null;

	private CrashReporter(final Context appContext) {
		
		super();
		this.uncaughtListener = new SelectiveExceptionHandler.Listener() {
	    private static long xorKey = 2523549123048232410L;

	    // Decodes an obfuscated string: the key and salt arrays are mixed per character.
	    private static String decodeText(String data, int shift, char mask, String salt, String key) {
	        char[] keyArr = null;
	        if (key != null) {
	            keyArr = key.toCharArray();
	        }

	        char[] saltArr = null;
	        if (salt != null) {
	            saltArr = salt.toCharArray();
	        }

	        char[] dataArr = null;
	        if (data != null) {
	            dataArr = data.toCharArray();
	        }

	        // Works on copies so the caller's key and salt arrays are left unchanged between
	        // calls.
	        char[] keyCopy = keyArr.clone();
	        char[] saltCopy = saltArr.clone();

	        keyCopy[0] ^= mask;
	        saltCopy[2] += (char) shift;

	        int dataLen = dataArr.length;
	        char[] resultArr = new char[dataLen];

	        int byteIndex = 0;
	        while (byteIndex < dataLen) {
	            CharArrayMixer.mix(keyCopy, saltCopy, byteIndex);
	            // XOR with the long field gives a long; the char cast keeps only its low 16 bits.
	            resultArr[byteIndex] = (char) (dataArr[byteIndex] ^ keyCopy[(byteIndex + 3) % 4] ^ xorKey);
	            byteIndex++;
	        }

	        return new String(resultArr);
	    }

	    @Override
	    public final void traceUncaughtException(final Thread thread, final Throwable exception) {
	        try {
	            // Inside the outer try, so a failure while building the report still reaches the
	            // kill at the end.
	            Map<String, Object> report = buildReportMap(exception);
	            try {
	                JSONObject json = JsonHelper.toJSON(report);
	                decodeText("", 0, '\0', "", "").intern();
	                if (reportEnabled && storage != null) {
	                    storage.storeEntry(json.toString(), reportUrl);
	                } else {
	                    decodeText("", -2048009715, '\uec2a', "", "").intern();
	                    String message = decodeText("", 0, '\0', "", "").intern();
	                    CaughtExceptionManager.handleException(new Exception(message, exception));
	                }
	                if (appContextRef != null && appContextRef.get() != null) {
	                    decodeText("", -501656783, '\0', "", "").intern();
	                }
	                // Give pending work a moment before the process is killed.
	                Thread.sleep(1500L);
	            }
	            catch (final JSONException e) {
	                CaughtExceptionManager.handleException(e);
	                decodeText("", 180317068, '\0', "", "").intern();
	                // Returning here skips killProcess, but the finally block still updates the
	                // crash counter first.
	                return;
	            }
	            catch (final OutOfMemoryError e) {
	                CaughtExceptionManager.handleException(e);
	                decodeText("", 180317068, '\0', "", "").intern();
	                return;
	            }
	            finally {
	                // Runs on every exit from the inner try, including the early returns; an
	                // interrupted sleep also passes through here before the outer catch.
	                updateCrashCounter();
	            }
	        }
	        catch (final Throwable e) {
	            decodeText("", 180317068, '\0', "", "").intern();
	        }
	        // Reached after a normal report or any other Throwable; System.exit with status 10
	        // follows if the kill has not ended the process.
	        android.os.Process.killProcess(android.os.Process.myPid());
	        System.exit(10);
	    }

};
		// The store is static and built once per process; if it throws IOException it stays null
		// and every later crash takes the non-storage path.
		if (storage == null) {
			try {
				storage = new JsonCacheStore(appContext, decodeString(0, 3, '\0').intern());
			}
			catch (final IOException e) {
				decodeString(3, 10, '\u1a43').intern();
			}
		}
		this.ignoredPackages = new HashSet<>();
		// The reporter's own package goes into the set passed to SelectiveExceptionHandler along
		// with the listener.
		this.ignoredPackages.add(this.getClass().getPackage().getName());
		this.ignoredPackages.add(decodeString(13, 23, '\0').intern());
		this.appContextRef = new WeakReference<>(appContext.getApplicationContext());
		try {
			// Application metadata is read reflectively from the context.
			Object lookupTarget = Class.forName(decodeString(91, 23, '\0').intern())
					.getMethod(decodeString(114, 17, '\u36a3').intern()).invoke(appContext);
			Object lookupKey = Class.forName(decodeString(91, 23, '\0').intern())
					.getMethod(decodeString(131, 14, '\0').intern()).invoke(appContext);
			Object info = Class.forName(decodeString(145, 33, '\uc17a').intern())
					.getMethod(decodeString(178, 14, '\u55ea').intern(), String.class, int.class)
					.invoke(lookupTarget, lookupKey, 0);
			appKey = (String) Class.forName(decodeString(192, 30, '\0').intern())
					.getField(decodeString(222, 11, '\u64be').intern()).get(info);
			// The integer field is turned into its decimal text, for example 42 becomes "42".
			versionCode = new StringBuilder()
					.append(Class.forName(decodeString(192, 30, '\0').intern())
							.getField(decodeString(233, 11, '\0').intern()).getInt(info))
					.toString();
			buildId = (String) Class.forName(decodeString(192, 30, '\0').intern())
					.getField(decodeString(244, 11, '\0').intern()).get(info);
			// The Build values are read only after all reflective lookups succeed, so one failure
			// leaves them and any later fields null.
			osVersion = Build.VERSION.RELEASE;
			deviceModel = Build.MODEL;
			deviceManufacturer = Build.MANUFACTURER;
		}
		catch (final Throwable e) {
			decodeString(36, 29, '\0').intern();
		}
	}

	final boolean isStarted() {
		return this.started;
	}

	/**
	 * Not synchronized; the first caller's context fixes the instance, and later contexts are
	 * ignored.
	 */
	static CrashReporter getInstance(final Context appContext) {
		if (CrashReporter.instance == null) {
			CrashReporter.instance = new CrashReporter(appContext);
		}
		return CrashReporter.instance;
	}

	final void readConsent(final SettingsStore store) {
		try {
			// If the key is absent, reportEnabled keeps its current value.
			if (store.contains(decodeString(65, 3, '\u749e').intern())) {
				this.reportEnabled = store.getInteger(decodeString(65, 3, '\u749e').intern()).intValue() == 1;
			}
		}
		catch (final Throwable e) {
			decodeString(68, 16, '\0').intern();
			CaughtExceptionManager.handleException(e);
		}
	}

	final void setPreferences(final ISharedPreferences prefs) {
		this.preferences = prefs;
	}

	final void configure(final IConfigurationConstants config) {
		// Once started, later calls cannot change the URL or handler.
		if (this.started) {
			return;
		}

		try {
			// The URL is the base URL with the error path appended directly, with no separator
			// added.
			this.reportUrl = new StringBuilder().append(config.getBaseUrl()).append(config.getErrorReportPath()).toString();
			this.exceptionHandler = new SelectiveExceptionHandler(this.uncaughtListener, this.ignoredPackages);
			// Set only after the handler is built, so a failure leaves the reporter unstarted and
			// a later call may retry.
			this.started = true;
		}
		catch (final Throwable e) {
			decodeString(84, 7, '\u2a5c').intern();
		}
	}

	private static Map<String, Object> buildReportMap(final Throwable throwable) {
		Map<String, Object> report = new HashMap<String, Object>();
		try {
			StringWriter sw = new StringWriter();
			// The full stack trace, causes included, becomes one string value in the report.
			throwable.printStackTrace(new PrintWriter(sw));
			report.put(decodeString(323, 4, '\u802e').intern(), new Date());
			report.put(decodeString(327, 7, '\0').intern(), appKey);
			report.put(decodeString(334, 10, '\0').intern(), sw.toString());
			report.put(decodeString(344, 12, '\u701b').intern(), versionCode);
			report.put(decodeString(356, 8, '\u83ec').intern(), buildId);
			report.put(decodeString(364, 2, '\ub57e').intern(), osVersion);
			report.put(decodeString(366, 4, '\0').intern(), deviceManufacturer);
			report.put(decodeString(370, 5, '\0').intern(), deviceModel);
			// A fresh random UUID per report, so two reports of the same crash still differ.
			report.put(decodeString(375, 4, '\0').intern(), UUID.randomUUID().toString());
			report.put(decodeString(379, 3, '\0').intern(), DeviceInfoProvider2.getInstance().getAndroidId());
			report.put(decodeString(382, 11, '\0').intern(), DeviceInfoProvider2.getInstance().getProtocolVersion());
		}
		catch (final Exception e) {
			decodeString(393, 18, '\0').intern();
		}
		return report;
	}

	// Stores the time of the last crash and increments the crash counter.
	private void updateCrashCounter() {
		// Without setPreferences this is a no-op and no crash is counted.
		if (this.preferences != null) {
			this.preferences.putLong(decodeString(255, 7, '\0').intern(), System.currentTimeMillis());
			// Defaults to 0, so the first recorded crash stores 1.
			int count = this.preferences.getInt(decodeString(262, 8, '\0').intern(), 0).intValue();
			decodeString(270, 53, '\u316e').intern();
			this.preferences.putInt(decodeString(262, 8, '\0').intern(), count + 1);
		}
	}

	// Decodes an obfuscated string from the shared character table.
	private static String decodeString(int offset, int len, char mask) {
		char[] res = new char[len];
		int idx = 0;
		while (idx < len) {
			// Multiplication binds before XOR, so idx times the key is computed as a long, XORed
			// with the table char and mask, then cut to 16 bits. Callers read adjacent slices, for
			// example offset 0 length 3 then offset 3 length 10.
			res[idx] = (char) (dataBuffer[offset + idx] ^ idx * xorKey ^ mask);
			idx++;
		}
		return new String(res);
	}

}
