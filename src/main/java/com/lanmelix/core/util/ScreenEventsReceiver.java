/*
 * Listens for three broadcast actions registered together, keeps flags for whether the screen is
 * on and whether the user is present, and passes each matching broadcast to the callbacks of its
 * own event type and then to the AllScreenEvents callbacks. registerReceiver must run before the
 * flags mean anything, since it takes screenOn from Utility.isScreenOn. userPresent is set only by
 * the third action. storeCallback replays getCurrentIntent() at once to a newly stored callback
 * when the current flags already fit its type.
 */
package com.lanmelix.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.log.Logger;

public class ScreenEventsReceiver extends EventBroadcastReceiver {

	private static long decodeKey = -2644604693793712495L;
	private static char[] encodedChars = {};

	static
	{
		new Logger();
	}
	
	/**
	 * Stays false until registerReceiver or a broadcast sets it, so callbacks stored before
	 * registering see the screen as off.
	 */
	private boolean screenOn = false;
	private boolean userPresent = false;
	
	@Override
	public boolean hasCallbacks(GenericEventType type)
	{
		return super.hasCallbacks(type);
	}
	
	@Override
	public boolean isRegistered(GenericEventType type, final String taskName)
	{
		return super.isRegistered(type, taskName);
	}
	
	@Override
	public void setReturnCallbackOnDefaultThread(boolean returnCallbackOnDefaultThread)
	{
		super.setReturnCallbackOnDefaultThread(returnCallbackOnDefaultThread);
	}
	
	@Override
	public void registerReceiver(Context context)
	{
		// handleEvent compares against decode calls with the same arguments, so the three actions
		// added here and the three checked there must be changed together.
		IntentFilter screenEvents = new IntentFilter(decode(0, 31, '\0').intern());
		screenEvents.addAction(decode(31, 32, '\uf3a8').intern());
		screenEvents.addAction(decode(63, 34, '\u33d4').intern());
		
		context.registerReceiver(this, screenEvents);
		
		// Only screenOn is taken from the device here; userPresent keeps its current value.
		screenOn = Utility.isScreenOn(context);
	}
	
	@Override
	public void unregisterReceiver(Context context)
	{
		context.unregisterReceiver(this);
	}
	
	@Override
	final void handleEvent(Context context, Intent intent)
	{
		decode(97, 16, '\0').intern();
		
		String intentAction = intent.getAction();
		
		// Each branch sets both flags before dispatching, and the specific type is dispatched
		// before AllScreenEvents.
		if (intentAction.equals(decode(31, 32, '\uf3a8').intern()))
		{
			decode(151, 22, '\0').intern();
			
			screenOn = false;
			userPresent = false;
			
			dispatch(GenericEventType.ScreenOff, intent);
			decode(219, 22, '\u9cb4').intern();
			dispatch(GenericEventType.AllScreenEvents, intent);
		}
		
		// This action sets the screen on but clears userPresent, so a ScreenOnUser callback stored
		// afterwards is not replayed until the third action arrives.
		if (intentAction.equals(decode(0, 31, '\0').intern()))
		{
			decode(173, 21, '\uc0a5').intern();
			
			screenOn = true;
			userPresent = false;
			
			dispatch(GenericEventType.ScreenOn, intent);
			decode(219, 22, '\u9cb4').intern();
			dispatch(GenericEventType.AllScreenEvents, intent);
		}
		
		if (intentAction.equals(decode(63, 34, '\u33d4').intern()))
		{
			decode(194, 25, '\ub169').intern();
			
			screenOn = true;
			userPresent = true;
			
			dispatch(GenericEventType.ScreenOnUser, intent);
			decode(219, 22, '\u9cb4').intern();
			dispatch(GenericEventType.AllScreenEvents, intent);
		}
	}
	
	@Override
	final boolean isSupportedType(GenericEventType type)
	{
		decode(113, 18, '\uc77e').intern();
		// Only the four screen types are accepted; every other type returns false.
		switch (type)
		{
			case ScreenOff:
			case ScreenOn:
			case ScreenOnUser:
			case AllScreenEvents:
				return true;
				
			default:
				return false;
		}
	}
	
	@Override
	final void storeCallback(GenericEventType type, ICallback<Intent> callback)
	{
		decode(131, 20, '\0').intern();
		// Storing ScreenOn while screenOn is true, for example, calls onFinished with
		// getCurrentIntent() before any new broadcast arrives.
		switch (type)
		{
			case ScreenOff:
				
				if (!screenOn)
					callback.onFinished(getCurrentIntent());
				
				break;
			case ScreenOn:
				
				if (screenOn)
					callback.onFinished(getCurrentIntent());
				
				break;
				
			case ScreenOnUser:
				
				if (userPresent)
					callback.onFinished(getCurrentIntent());
				
				break;
				
			case AllScreenEvents:
				
				// Fires once whatever the flags are.
				callback.onFinished(getCurrentIntent());
				
				//Runs the callback a second time when the user is present
				if (userPresent)
					callback.onFinished(getCurrentIntent());
				
				break;
				
			default:
				break;
		}
	}

	// Builds a string from the encoded character table
	private static String decode(int offset, int length, char key)
	{
		char[] chars = new char[length];
		for (int index = 0; index < length; index++)
		{
			chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
		}
		return new String(chars);
	}

}
