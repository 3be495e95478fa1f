package de.cospace;

/**
 * Stand-in for the Cospace client's error.
 */
@SuppressWarnings("serial")
public class CospaceException extends Exception {

	public CospaceException(String message) {
		super(message);
	}

}
