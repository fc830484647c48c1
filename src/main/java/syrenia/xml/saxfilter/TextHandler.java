package syrenia.xml.saxfilter;

import org.xml.sax.SAXException;

/**
 * Rewrites a piece of XML text.
 */
public interface TextHandler
{
	String handle(String original) throws SAXException;
}
