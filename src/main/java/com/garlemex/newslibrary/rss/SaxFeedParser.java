/*
 * Reads an RSS feed from a URL or from an already open InputStream and runs a SAX parse with
 * RssHandler, which reports each finished item to the caller's ParsingListener. parse first peeks
 * at the stream's opening tag to choose the character encoding, rewinds, and then parses the whole
 * document. Checked exceptions from opening, peeking or parsing are all rethrown as
 * RuntimeException.
 */
package com.garlemex.newslibrary.rss;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class SaxFeedParser {

	// names of the XML tags
	static final String TITLE = "title";
	static final String URL = "url";
	static final String LINK = "link";
	static final String AUTHOR = "author";
	static final String DESCRIPTION = "description";
	static final String CATEGORY = "category";
	static final String PUB_DATE = "pubDate";
	static final String LANGUAGE = "language";
	static final String COPYRIGHT = "copyright";
	static final String MANAGINGEDITOR = "managingEditor";
	static final String WEBMASTER = "webMaster";
	static final String LASTBUILDDATE = "lastBuildDate";
	static final String GENERATOR = "generator";
	static final String DOCS = "docs";
	static final String COMMENTS = "comments";
	static final String TTL = "ttl";
	static final String RATING = "rating";
	static final String SKIPHOURS = "skipHours";
	static final String SKIPDAYS = "skipDays";
	static final String SOURCE = "source";
	static final String ENCLOSURE = "enclosure";
	static final String CLOUD = "cloud";
	static final String TEXTINPUT = "textInput";
	static final String GUID = "guid";
	static final String ITEM = "item";
	static final String IMAGE = "image";

	/**
	 * The value "inputStream" marks an instance built from a stream, and getInputStream then
	 * returns the stored stream instead of opening a URL.
	 */
	final String feedUrl;
	InputStream is;

	public SaxFeedParser(String feedUrl) {
		this.feedUrl = feedUrl;
	}

    public SaxFeedParser(InputStream is) {
        this.feedUrl = "inputStream";
        this.is = is;
    }

	protected InputStream getInputStream() {
		try {
            if (feedUrl.equals("inputStream")) {
                return is;
            } else {
                URL url = new URL(feedUrl);
                return url.openConnection().getInputStream();
            }

		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses the RSS feed supplied through the constructor.
	 *
	 * @param listener
	 *            Implementation of a ParsingListener interface that wants to be
	 *            notified about events during the parsing process.
	 */
	public void parse(ParsingListener listener) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// RssHandler matches localName, which only a namespace-aware parser fills
		factory.setNamespaceAware(true);
		try {
			SAXParser parser = factory.newSAXParser();
			RssHandler handler = new RssHandler(listener);
            InputStream is = new BufferedInputStream(getInputStream());
            // the first tag is read only to find the encoding, then given back to the parser
            is.mark(Integer.MAX_VALUE);
            InputSource inputSource = new InputSource(is);

            try {
                String strLine;
                StringBuffer buf = new StringBuffer();
                int readChar = is.read();
                // For a declaration like <?xml version="1.0" encoding="ISO-8859-1"?> the buffer
                // ends up holding everything before the final '>'.
                while ((readChar != -1) && (readChar != 62)) {  // 62 is ASCII code for ">"
                    buf.append((char)readChar);
                    readChar = is.read();
                }
                is.reset();
                strLine = buf.toString();
                Log.d("Parser", "First Line: " + strLine);
                // This is a case-sensitive substring test, so a lowercase "iso-8859-1" falls
                // through to the UTF-8 default.
                if (strLine.contains("UTF-8")) {
                    // An encoding set on the InputSource takes precedence over the parser's own
                    // detection from the declaration.
                    inputSource.setEncoding("UTF-8");
                } else if (strLine.contains("ISO-8859-1")) {
                    inputSource.setEncoding("ISO-8859-1");
                } else { //default
                    inputSource.setEncoding("UTF-8");
                }
            } catch (Exception e) {
                inputSource.setEncoding("ISO-8859-1");
                throw new RuntimeException(e);
            }


            try {
                parser.parse(inputSource, handler);
            } finally {
                // Closing the buffered wrapper also closes the stream from getInputStream, even
                // when parsing throws.
                is.close();
            }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public interface ParsingListener {
		/**
		 * Called once per item, synchronously on the thread running parse.
		 */
		public void onParsingCompleted(RssNews article);
	}
}
