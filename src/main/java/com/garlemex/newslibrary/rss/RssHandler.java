/*
 * Turns SAX events from an RSS document into RssNews objects, one per item element, and hands each
 * finished item to the ParsingListener given at construction. Character data goes into a shared
 * buffer that every end tag empties, so the text seen at an end tag is everything since the
 * previous end tag, and trimming drops the surrounding whitespace. startDocument must run before
 * any text arrives, since it creates that buffer.
 */
package com.garlemex.newslibrary.rss;

import android.text.Html;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {

	private SaxFeedParser.ParsingListener listener;
	private StringBuilder builder;
	private RssNews currentNews;

	public RssHandler(SaxFeedParser.ParsingListener listener) {
		this.listener = listener;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Until the first item starts, currentNews is null, so the channel-level title, link and
		// description are ignored.
		if (this.currentNews != null) {
            if (localName.equalsIgnoreCase(SaxFeedParser.TITLE)) {
                // fromHtml decodes entities and drops tags, so "Tom &amp; Jerry" becomes "Tom &
                // Jerry".
                currentNews.setTitle(Html.fromHtml(builder.toString().trim()).toString());
            } else if (localName.equalsIgnoreCase(SaxFeedParser.LINK)) {
                currentNews.setLink(builder.toString().trim());
            } else if (localName.equalsIgnoreCase(SaxFeedParser.DESCRIPTION)) {
                // The description keeps its HTML, and only U+FFFC object replacement characters
                // are removed.
                currentNews.setDescription(builder.toString().replaceAll("\\uFFFC", "").trim());
            } else if (localName.equalsIgnoreCase(SaxFeedParser.PUB_DATE)) {
                // Matches RFC 822 style dates such as "Tue, 10 Jun 2003 04:00:00 GMT". Locale.US
                // keeps the English day and month names parsable whatever the device locale is.
                DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                Date d = null;
                try {
                    d = df.parse(builder.toString().trim());
                } catch (ParseException e) {
                    Log.d(getClass().getName(), "ParseException: input = " + builder.toString().trim());
                    Log.d(getClass().getName(), "ParseException: message = " + e.getMessage());
                }
                // When parsing fails, the item keeps its constructor default date.
                if (d != null)
                    currentNews.setDate(d);
            } else if (localName.equalsIgnoreCase(SaxFeedParser.CATEGORY)) {
                currentNews.setCategory(builder.toString().trim());
            }
            else if (localName.equalsIgnoreCase(SaxFeedParser.ITEM)) {
                // Fires at the item's end tag, after all of its child elements have set their
                // fields.
                listener.onParsingCompleted(currentNews);
            }
        }
		// Emptied after every end tag, so text from one element does not reach the next.
		builder.setLength(0);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		this.builder = new StringBuilder();
    }

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase(SaxFeedParser.ITEM)) {
			this.currentNews = new RssNews();
		}
	}
}
