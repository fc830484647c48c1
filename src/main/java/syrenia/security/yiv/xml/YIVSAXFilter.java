package syrenia.security.yiv.xml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

import syrenia.security.yiv.YIVException;
import syrenia.xml.saxfilter.ConfigurableSAXFilter;
import syrenia.xml.saxfilter.TextHandler;

/**
 * SAX filter to perform YIV filtering on selected nodes.
 *
 */
public class YIVSAXFilter extends ConfigurableSAXFilter
{
	private static final Log LOG = LogFactory.getLog(YIVSAXFilter.class);

	/**
	 * Creates new {@link ConfigurableSAXFilter} XML converter and sets up the
	 * default rules for converting the XML.
	 */
	public YIVSAXFilter() {
		// By default every element's text and every attribute value get the HTML filter with no
		// flags.
		addDefaultConfig("*", "HTML");
		addDefaultConfig("*/@*", "HTML");
	}

	public TextHandler parseRule(final String rule)
	{
		// The rule is parsed once, so a malformed rule fails here rather than per node.
		final TreatmentType treatment = new TreatmentType(rule);
		return new TextHandler()
		{
			public String handle(String original)
					throws SAXException
			{
				try
				{
					String rtn = treatment.treat(original);
					if (LOG.isDebugEnabled())
					{
						LOG.debug(rule + ": \"" + original + "\" -> \"" + rtn + "\"");
					}
					return rtn;
				}
				catch (YIVException e)
				{
					// handle may only throw SAXException.
					throw new SAXException(e);
				}
			}
		};
	}
}
