package unnamed;

import com.raltenex.registration.RegistrationManager;

public final class RegistrationResult {
	private boolean success;
	private RegistrationManager.Result result;

	private RegistrationResult(boolean success, RegistrationManager.Result result) {
		this.success = success;
		this.result = result;
	}

	public static RegistrationResult success(RegistrationManager.Result result) {
		return new RegistrationResult(true, result);
	}

	public static RegistrationResult failure() {
		return new RegistrationResult(false, null);
	}

	public final boolean isSuccess() {
		return success;
	}

	public final RegistrationManager.Result getResult() {
		return result;
	}
}
