/*
 * Tests of the SAX feed parser on RSS built in memory, with every article passed to the listener
 * collected into a list. They check that HTML titles become plain text, that bad dates stay at the
 * default, and that the declared character encoding is followed.
 */
package com.garlemex.newslibrary.rss;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaxFeedParserTest {

	/**
	 * Writes the encoding into the XML declaration and also encodes the bytes with it, so the
	 * parser has to follow the declaration to read non-ASCII letters correctly.
	 */
	private List<RssNews> parse(String encoding, String items) {
		return parse(encoding, "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>", items);
	}

	private List<RssNews> parse(String encoding, String declaration, String items) {
		String xml = declaration + "<rss version=\"2.0\"><channel>" + items + "</channel></rss>";
		final List<RssNews> parsed = new ArrayList<RssNews>();
		new SaxFeedParser(new ByteArrayInputStream(xml.getBytes(Charset.forName(encoding)))).parse(new SaxFeedParser.ParsingListener() {
			@Override
			public void onParsingCompleted(RssNews article) {
				parsed.add(article);
			}
		});
		return parsed;
	}

	@Test
	public void htmlTitleIsMadePlainAndBadDateStaysAtDefault() {
		List<RssNews> news = parse("UTF-8", "<item><title><![CDATA[<b>Lakers</b> win]]></title><pubDate>yesterday</pubDate></item>"
				+ "<item><title>Second</title><pubDate>Tue, 01 Dec 2026 10:00:00 GMT</pubDate></item>");
		assertEquals(2, news.size());
		assertEquals("Lakers win", news.get(0).getTitle());
		// An unreadable pubDate is not an error: the item keeps 0 as its date.
		assertEquals(0, news.get(0).getDateMills());
		assertEquals(1796119200000l, news.get(1).getDateMills());
	}

	@Test
	public void declaredEncodingIsRead() {
		// The first title is written as single ISO-8859-1 bytes and the second as multibyte UTF-8,
		// so reading the wrong charset would give other letters.
		assertEquals("P\u00e9rez", parse("ISO-8859-1", "<item><title>P\u00e9rez</title></item>").get(0).getTitle());
		assertEquals("Don\u010di\u0107", parse("UTF-8", "<item><title>Don\u010di\u0107</title></item>").get(0).getTitle());
		// with no declaration the feed is read as UTF-8
		assertEquals("Don\u010di\u0107", parse("UTF-8", "", "<item><title>Don\u010di\u0107</title></item>").get(0).getTitle());
	}
}
