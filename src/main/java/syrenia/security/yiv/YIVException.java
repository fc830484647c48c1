package syrenia.security.yiv;

/**
 * Thrown when input fails a YIV filter.
 */
public class YIVException extends Exception
{
	public YIVException(String message)
	{
		super(message);
	}
}
