/*
 * An IError whose type is fixed at 102, whose length is zero and whose exception is null, carrying
 * only a reason string; the private constructor means instances can only be made inside this
 * class.
 */
package unnamed;

import com.raltenex.sm.cmd.IError;

public final class CallError implements IError {
    
	private CallError(String reason) {
		this.reason = reason;
	}

	public final int getType() {
		return type;
	}

	public final String getReason() {
		return reason;
	}

	public final int getLength() { return 0; }
	public final Exception getException() { return null; }
	
	private int type = 102;
	private String reason;
}
