/*
 * Tells the caller of a registration step whether to stop with a result or carry on. finish marks
 * the step finished and carries a result, while proceed leaves it unfinished with a null result.
 */
package unnamed;

import com.raltenex.registration.RegistrationManager;

public final class RegistrationResult {
	private boolean finished;
	private RegistrationManager.Result result;

	private RegistrationResult(boolean finished, RegistrationManager.Result result) {
		this.finished = finished;
		this.result = result;
	}

	public static RegistrationResult finish(RegistrationManager.Result result) {
		return new RegistrationResult(true, result);
	}

	public static RegistrationResult proceed() {
		return new RegistrationResult(false, null);
	}

	public final boolean isFinished() {
		return finished;
	}

	public final RegistrationManager.Result getResult() {
		return result;
	}
}
