package com.lanmelix.core.async;

import com.lanmelix.core.util.IContext;
import com.lanmelix.core.util.Status;

/**
 * An abstract unit of work: execute returns the result, and the class carries a token, an optional
 * context and a Status. Only code in the same package can call updateStatus, which records times
 * on each change. Pending resets the start time and Running marks when the run began. Either
 * finished state sets the total and the run durations.
 */
public abstract class Task<R> extends ICallback<R> {
	private final int token;
	private IContext context;
	private Status status;
	private long startTime;
	private long totalDuration;
	private long runStartTime;
	private long runDuration;

	public Task(int token, IContext context) {
		super();
		this.token = token;
		this.context = context;
		this.status = Status.Initialize;
		startTime = System.currentTimeMillis();
	}

	public Task(int token) {
		this(token, null);
	}

	public void setContext(IContext context) {
		this.context = context;
	}

	public IContext getContextSdk() {
		return context;
	}

	public int getToken() {
		return token;
	}

	final void updateStatus(Status status) {
		this.status = status;
		// The status is stored even when it is null; only the timing update is skipped.
		long now = System.currentTimeMillis();
		if (status == null) {
			return;
		}
		switch (status) {
		case Initialize:
			break;
		case Pending:
			startTime = now;
			break;
		case FinishedSuccessfully:
		case FinishedWithError:
			totalDuration = now - startTime;
			// If Running was never set, runStartTime is still 0, so runDuration equals the current
			// epoch milliseconds.
			runDuration = now - runStartTime;
			break;
		case Running:
			runStartTime = now;
			break;
		default:
			break;
		}

	}

	final long getTotalDuration() {
		return totalDuration;
	}

	final long getRunDuration() {
		return runDuration;
	}

	public abstract R execute();

	public Status getTaskStatus() {
		return status;
	}

}
