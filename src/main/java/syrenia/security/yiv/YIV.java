/*
 * Cleans untrusted strings in two ways. The text methods pass input through escape, which drops or
 * replaces each character according to its class and the flag bits. The check methods match the
 * whole input against a regex built from the flags, and either return the input unchanged or throw
 * YIVException.
 */
package syrenia.security.yiv;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * YIV input filters, which clean text or check a number, email, host or URL.
 */
public class YIV
{
	public static final int YIV_FLAG_NONE = 0,
			YIV_FLAG_STRIP_LOW = 1,
			YIV_FLAG_STRIP_HIGH = 2,
			YIV_FLAG_COOK_LOW = 4,
			YIV_FLAG_COOK_HIGH = 8,
			YIV_FLAG_ALLOW_SIGN = 16,
			YIV_FLAG_ALLOW_FRACTION = 32,
			YIV_FLAG_ALLOW_THOUSAND = 64,
			YIV_FLAG_LEAVE_WHITESP = 128,
			YIV_FLAG_ENCODE_AMP = 256,
			YIV_FLAG_ANY_PORT = 512,
			YIV_FLAG_COOK_BRACE = 1024,
			YIV_FLAG_YAHOO_ONLY = 2048,
			YIV_FLAG_TRACE = 4096,
			YIV_FLAG_REPORT = 8192,
			YIV_FLAG_DEBUG = 16384,
			YIV_FLAG_UNSAFE_QUOTES = 32768,
			YIV_FLAG_UNSAFE_TAGS = 65536,
			YIV_FLAG_UNSAFE_SLASHES = 131072;

	private static String escape(String input, String set, String format, int flags)
	{
		StringBuilder out = new StringBuilder();
		for (char c : input.toCharArray())
		{
			// Control characters below space are of kind STRIP_LOW and characters above tilde are
			// of kind STRIP_HIGH; printable ASCII is kind 0, so the next test always keeps it.
			int kind = c < ' ' ? YIV_FLAG_STRIP_LOW : c > '~' ? YIV_FLAG_STRIP_HIGH : 0;
			// A set STRIP bit drops the character, so stripping wins over cooking for the same
			// kind.
			if ((flags & kind) == 0)
			{
				// The COOK flags are the STRIP flags shifted left by two.
				out.append(set.indexOf(c) >= 0 || (flags >> 2 & kind) != 0 ? String.format(format, (int) c) : "" + c);
			}
		}
		return out.toString();
	}

	public static String getStripped(String input, int flags)
	{
		// Tags are removed before escaping, and with an empty set only the COOK flags produce
		// entities.
		return escape(input.replaceAll("<[^>]*>", ""), "", "&#%d;", flags);
	}

	public static String getCooked(String input, int flags)
	{
		// Unless the UNSAFE flags lift them, ampersand, angle brackets and both quotes become
		// numeric entities; with COOK_HIGH, "\"é<" becomes "&#34;&#233;&#60;".
		String tags = (flags & YIV_FLAG_UNSAFE_TAGS) != 0 ? "" : "<>";
		return escape(input, "&" + tags + ((flags & YIV_FLAG_UNSAFE_QUOTES) != 0 ? "" : "\"'"), "&#%d;", flags);
	}

	public static String getJsString(String input, int flags)
	{
		return escape(input, "\\\"'<>/", "\\u%04x", flags | YIV_FLAG_COOK_LOW);
	}

	public static String getHtml(String input, String subset, int flags)
	{
		String cooked = getCooked(input, flags);
		// Cooked tags that subset names, such as b|i, come back bare.
		return subset == null ? cooked : cooked.replaceAll("(?i)&#60;(/?)(" + subset + ")\\b.*?&#62;", "<$1$2>");
	}

	public static String getCss(String input, String subset, int flags)
	{
		// Keeps subset's properties whose values hold no call such as url().
		String allowed = "\\s*(" + (subset == null ? "[\\w-]+" : subset) + ")\\s*:[\\w\\s#%.,-]*";
		// Each semicolon-separated declaration must match in full, and the value characters
		// exclude parentheses, so "color: url(x)" is dropped while "color: red" stays.
		return Arrays.stream(input.split(";")).filter(d -> d.matches(allowed)).collect(Collectors.joining(";")).trim();
	}

	private static String check(String input, String regex) throws YIVException
	{
		if (!input.matches(regex))
		{
			throw new YIVException("Invalid input: " + input);
		}
		return input;
	}

	public static String getNumber(String input, int flags) throws YIVException
	{
		// With ALLOW_SIGN|ALLOW_THOUSAND the pattern accepts "-1,234"; without ALLOW_SIGN, "-1"
		// throws.
		return check(input, ((flags & YIV_FLAG_ALLOW_SIGN) != 0 ? "[+-]?" : "")
				+ ((flags & YIV_FLAG_ALLOW_THOUSAND) != 0 ? "(\\d+|\\d{1,3}(,\\d{3})*)" : "\\d+")
				+ ((flags & YIV_FLAG_ALLOW_FRACTION) != 0 ? "(\\.\\d+)?" : ""));
	}

	public static String getEmail(String input, int flags) throws YIVException
	{
		return check(input, "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	private static String hostPort(int flags)
	{
		// Without ANY_PORT, only no port, :80 or :443 is accepted.
		return "[\\w-]+(\\.[\\w-]+)*" + ((flags & YIV_FLAG_ANY_PORT) != 0 ? "(:\\d+)?" : "(:80|:443)?");
	}

	public static String getHostPort(String input, int flags) throws YIVException
	{
		return check(input, hostPort(flags));
	}

	public static String getUrl(String input, int flags) throws YIVException
	{
		return check(input, "(?i)https?://" + hostPort(flags) + "([/?#]\\S*)?");
	}
}
