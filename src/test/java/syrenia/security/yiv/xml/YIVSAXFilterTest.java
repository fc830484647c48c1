package syrenia.security.yiv.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class YIVSAXFilterTest
{
	@Test
	public void filtersDocument() throws Exception
	{
		YIVSAXFilter filter = new YIVSAXFilter();
		filter.addConfig("n", "STRIP");
		filter.addConfig("a/@t", "NONE");
		filter.setParent(SAXParserFactory.newInstance().newSAXParser().getXMLReader());
		InputSource in = new InputSource(new StringReader("<a t='&lt;' u='&lt;'>&amp;<n>&lt;b&gt;1</n></a>"));
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new SAXSource(filter, in), new StreamResult(out));
		assertEquals("<a t=\"&lt;\" u=\"&amp;#60;\">&amp;#38;<n>1</n></a>", out.toString().replaceAll("<\\?.*?>", ""));
	}

	@Test(expected = SAXException.class)
	public void rejectsSignWithoutAllowSign() throws Exception
	{
		new YIVSAXFilter().parseRule("NUMBER").handle("-1");
	}

	@Test
	public void eachFilterTreatsInput() throws Exception
	{
		String[][] rows = {
			{"NONE", "<a>", "<a>"},
			{"STRIP,STRIP_LOW|STRIP_HIGH", "<b>\u00e9\t!</b>", "!"},
			{"COOK,COOK_HIGH", "\"\u00e9<", "&#34;&#233;&#60;"},
			{"EMAIL", "a@b.c", "a@b.c"},
			{"NUMBER,ALLOW_SIGN|ALLOW_THOUSAND", "-1,234", "-1,234"},
			{"URL,ANY_PORT", "HTTP://a:81/", "HTTP://a:81/"},
			{"HOSTPORT", "a:443", "a:443"},
			{"HTML,NONE,b", "<b id=x>a</b><i>", "<b>a</b>&#60;i&#62;"},
			{"CSS,NONE,color", "color: red; top: 1px; color: url(x)", "color: red"},
			{"JS", "'</\n", "\\u0027\\u003c\\u002f\\u000a"},
		};
		for (String[] row : rows)
		{
			assertEquals(row[0], row[2], new YIVSAXFilter().parseRule(row[0]).handle(row[1]));
		}
	}
}
