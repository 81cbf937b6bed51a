/*
 * Message of type 107 carrying a number string fixed at construction.
 */
package unnamed;

public final class NumberCommand extends BaseMessage {

	private String number;

	public NumberCommand(String number) {
		super(107);
		this.number = number;
	}

	public final String getNumber() {
		return this.number;
	}

}
