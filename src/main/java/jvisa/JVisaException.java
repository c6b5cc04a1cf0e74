/*
 * A checked exception carrying only a message, used for failed VISA calls.
 */
package jvisa;

/**
 * VISA 调用失败(状态为负)或 VISA 库不可用时抛出。
 */
public class JVisaException extends Exception {

	private static final long serialVersionUID = 1L;

	public JVisaException(String message) {
		super(message);
	}

}
