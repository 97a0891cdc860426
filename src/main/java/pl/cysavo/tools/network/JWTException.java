/*
 * Checked exception carrying a message; the no-argument constructor passes DEFAULT_MESSAGE.
 */
package pl.cysavo.tools.network;

public final class JWTException extends Exception
{
	public JWTException(String message)
    {
		super(message);
	}

	public JWTException()
    {
		this(DEFAULT_MESSAGE);
	}

	/**
	 * Companion has no members and a private constructor, so this field is its only instance.
	 */
	public static final Companion Companion = new Companion();
	public static final String DEFAULT_MESSAGE = "Invalid token";

	public static final class Companion
    {
		private Companion() { }
	}
}
