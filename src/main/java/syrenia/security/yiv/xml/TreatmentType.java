package syrenia.security.yiv.xml;

import syrenia.security.yiv.YIV;
import syrenia.security.yiv.YIVException;

/**
 * Represents the logic to treat the node with YIV
 */
class TreatmentType
{
	/**
	 * Filter types enum identifies the YIV filter to apply to the XML
	 * nodes. It can be one of NONE (No filter), STRIP, COOK, EMAIL,
	 * NUMBER, URL, HOSTPORT, HTML, CSS or JS.
	 */
	public enum Filter
	{
		NONE,
		STRIP,
		COOK,
		EMAIL,
		NUMBER,
		URL,
		HOSTPORT,
		HTML,
		CSS,
		JS,
	}

	/**
	 * Wrapper class to use the flags passed to YIV filters
	 */
	public enum Flag
	{
		NONE(YIV.YIV_FLAG_NONE),
		STRIP_LOW(YIV.YIV_FLAG_STRIP_LOW),
		STRIP_HIGH(YIV.YIV_FLAG_STRIP_HIGH),
		COOK_LOW(YIV.YIV_FLAG_COOK_LOW),
		COOK_HIGH(YIV.YIV_FLAG_COOK_HIGH),
		ALLOW_SIGN(YIV.YIV_FLAG_ALLOW_SIGN),
		ALLOW_FRACTION(YIV.YIV_FLAG_ALLOW_FRACTION),
		ALLOW_THOUSAND(YIV.YIV_FLAG_ALLOW_THOUSAND),
		LEAVE_WHITESP(YIV.YIV_FLAG_LEAVE_WHITESP),
		ENCODE_AMP(YIV.YIV_FLAG_ENCODE_AMP),
		ANY_PORT(YIV.YIV_FLAG_ANY_PORT),
		COOK_BRACE(YIV.YIV_FLAG_COOK_BRACE),
		YAHOO_ONLY(YIV.YIV_FLAG_YAHOO_ONLY),
		TRACE(YIV.YIV_FLAG_TRACE),
		REPORT(YIV.YIV_FLAG_REPORT),
		DEBUG(YIV.YIV_FLAG_DEBUG),
		// Unsafe filter flags
		UNSAFE_QUOTES(YIV.YIV_FLAG_UNSAFE_QUOTES),
		UNSAFE_TAGS(YIV.YIV_FLAG_UNSAFE_TAGS),
		UNSAFE_SLASHES(YIV.YIV_FLAG_UNSAFE_SLASHES);

		private int _value;

		Flag(int value)
		{
			_value = value;
		}

		public int getValue()
		{
			return _value;
		}
		
	}

	private Filter _filter;
	private int _flags = Flag.NONE.getValue();
	private String _subset;
	
	public TreatmentType() {
	}
	/**
	 * Spec is "FILTER[,FLAG|FLAG...[,subset]]", e.g. "NUMBER,ALLOW_SIGN|ALLOW_FRACTION" selects
	 * NUMBER with both flags ORed. Names must match the enum constants exactly or valueOf throws
	 * IllegalArgumentException.
	 */
	public TreatmentType(String spec)
	{
		String tokens[] = spec.split(",");
		_filter = Filter.valueOf(tokens[0]);
		if (tokens.length > 1)
		{
			// The pipe is escaped because split takes a regular expression.
			String[] flags = tokens[1].split("\\|");
			for (String flag : flags)
			{
				_flags |= Flag.valueOf(flag).getValue();
			}
			// A subset is read only after a flags token, and only the HTML and CSS filters use it.
			if (tokens.length > 2)
			{
				_subset = tokens[2];
			}
		}
	}

	public String treat(String input) throws YIVException
	{
		switch (_filter)
		{
		case NONE:
			// NONE passes input through unchanged.
			return input;
		case STRIP:
			return YIV.getStripped(input, _flags);
		case COOK:
			return YIV.getCooked(input, _flags);
		case EMAIL:
			return YIV.getEmail(input, _flags);
		case NUMBER:
			return YIV.getNumber(input, _flags);
		case URL:
			return YIV.getUrl(input, _flags);
		case HOSTPORT:
			return YIV.getHostPort(input, _flags);
		case HTML:
			return YIV.getHtml(input, _subset, _flags);
		case CSS:
			return YIV.getCss(input, _subset, _flags);
		case JS:
			return YIV.getJsString(input, _flags);
		default:
			return null;
		}
	}
}
