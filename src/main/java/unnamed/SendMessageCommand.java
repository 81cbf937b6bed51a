/*
 * Outgoing message whose type and field set are fixed by four factories. Each factory passes its
 * own type to BaseMessage and fills the fields it does not take with null, 0 or false.
 */
package unnamed;

public final class SendMessageCommand extends BaseMessage {

	private int id;
	private String to;
	private String from;
	private String message;
	private boolean flag;
	private int code;

	/**
	 * Type 112, the only factory that sets flag, with no sender and code 0.
	 */
	public static SendMessageCommand createMessageWithFlag(int id, String to,
			String message, boolean flag) {
		return new SendMessageCommand(112, id, to, null, message, flag, 0);
	}

	/**
	 * Type 7, the only factory that carries a sender.
	 */
	public static SendMessageCommand createMessage(int id, String to,
			String from, String message) {
		return new SendMessageCommand(7, id, to, from, message, false, 0);
	}

	/**
	 * Type 115, with id 0, no sender and code 0.
	 */
	public static SendMessageCommand createSimple(String to, String message) {
		return new SendMessageCommand(115, 0, to, null, message, false, 0);
	}

	/**
	 * Type 13, the only factory that sets code.
	 */
	public static SendMessageCommand createWithCode(String to,
			String message, int code) {
		return new SendMessageCommand(13, 0, to, null, message, false, code);
	}

	/**
	 * Private, so only the four factory pairings of type and fields can be built.
	 */
	private SendMessageCommand(int type, int id, String to,
			String from, String message, boolean flag, int code) {
		super(type);
		this.id = id;
		this.to = to;
		this.from = from;
		this.message = message;
		this.flag = flag;
		this.code = code;
	}

	public final int getId() {
		return this.id;
	}

	public final String getTo() {
		return this.to;
	}

	public final String getFrom() {
		return this.from;
	}

	public final String getMessage() {
		return this.message;
	}

	public final boolean isFlag() {
		return this.flag;
	}

	public final int getCode() {
		return this.code;
	}

}
