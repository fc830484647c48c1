/*
 * Buffers text events and rewrites each run of text, and each attribute value, with the
 * TextHandler that the subclass's parseRule built for the first matching path; values with no
 * match pass through unchanged. Text is keyed by the innermost open element or "*", so
 * startElement and endElement flush pending text before they change the element stack.
 */
package syrenia.xml.saxfilter;

import java.util.ArrayDeque;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * SAX filter that rewrites element text and attribute values by rules set per path.
 */
public abstract class ConfigurableSAXFilter extends XMLFilterImpl
{
	private HashMap<String, TextHandler> _handlers = new HashMap<>();
	private ArrayDeque<String> _open = new ArrayDeque<>();
	/**
	 * Holds text across split characters events so that a handler sees a whole run at once.
	 */
	private StringBuilder _text = new StringBuilder();

	public abstract TextHandler parseRule(String rule);

	public void addConfig(String path, String rule)
	{
		_handlers.put(path, parseRule(rule));
	}

	protected void addDefaultConfig(String path, String rule)
	{
		addConfig(path, rule);
	}

	private String handle(String value, String... paths) throws SAXException
	{
		for (String path : paths)
		{
			TextHandler handler = _handlers.get(path);
			if (handler != null)
			{
				return handler.handle(value);
			}
		}
		return value;
	}

	private void flushText() throws SAXException
	{
		if (_text.length() > 0)
		{
			char[] text = handle(_text.toString(), _open.peek(), "*").toCharArray();
			_text.setLength(0);
			super.characters(text, 0, text.length);
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		_text.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		flushText();
		AttributesImpl handled = new AttributesImpl(atts);
		for (int i = 0; i < handled.getLength(); i++)
		{
			String attr = "/@" + handled.getQName(i);
			handled.setValue(i, handle(handled.getValue(i), qName + attr, "*" + attr, qName + "/@*", "*/@*"));
		}
		_open.push(qName);
		super.startElement(uri, localName, qName, handled);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Flushing before the pop keeps the closing text under this element's rule.
		flushText();
		_open.pop();
		super.endElement(uri, localName, qName);
	}
}
