/*
 * Fetches the lobby XML over HTTP and turns it into a list of groups, each holding its games. It
 * looks only at start tags: a group tag opens a new Entry, and each later game tag goes into the
 * most recent one, so the only nesting rule enforced is that a group must come first. Entry is
 * Parcelable and writes its title followed by its items, so the whole list can be passed in
 * Intents.
 */
package com.lannoria.slidingmenu;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import com.lannoria.platform.util.BaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析大厅XML：
 * &lt;lobby&gt;&lt;group title=".."&gt;&lt;game id=".." name=".." icon=".." version=".." assets=".." lib=".."/&gt;&lt;/group&gt;&lt;/lobby&gt;
 */
public class SlidingXmlParser {

	public ArrayList<Entry> parse(String url) throws IOException, XmlPullParserException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are 10 seconds, so a slow server ends in an IOException instead of
		// blocking indefinitely.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream in = conn.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			ArrayList<Entry> entries = new ArrayList<Entry>();
			Entry entry = null;
			// Other event types, including end tags and text, are skipped.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				// Only tag names are compared, so any other element, such as the root lobby, is
				// ignored.
				if ("group".equals(parser.getName())) {
					entry = new Entry(parser.getAttributeValue(null, "title"));
					entries.add(entry);
				} else if ("game".equals(parser.getName())) {
					// A game tag before any group fails the whole parse.
					if (entry == null) {
						throw new XmlPullParserException("game outside a group", parser, null);
					}
					SlidingItem item = new SlidingItem();
					// A missing or non-numeric id or version becomes 0 through parseInt.
					item.gameId = BaseHelper.parseInt(parser.getAttributeValue(null, "id"));
					item.name = parser.getAttributeValue(null, "name");
					item.icon = parser.getAttributeValue(null, "icon");
					item.version = BaseHelper.parseInt(parser.getAttributeValue(null, "version"));
					// String attributes are null when they are absent.
					item.assets = parser.getAttributeValue(null, "assets");
					item.lib = parser.getAttributeValue(null, "lib");
					entry.items.add(item);
				}
			}
			return entries;
		} finally {
			// The stream is closed after a successful parse and after a parse error alike.
			in.close();
		}
	}

	/**
	 * 一个分组及其游戏
	 */
	public static class Entry implements Parcelable {
		public String title;
		/**
		 * Initialised where it is declared, so the parcel constructor can fill it through
		 * readTypedList.
		 */
		public ArrayList<SlidingItem> items = new ArrayList<SlidingItem>();

		public Entry(String title) {
			this.title = title;
		}

		protected Entry(Parcel in) {
			title = in.readString();
			// Must match writeToParcel: the title first, then the typed list of items.
			in.readTypedList(items, SlidingItem.CREATOR);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeTypedList(items);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<Entry> CREATOR = new Creator<Entry>() {
			@Override
			public Entry createFromParcel(Parcel in) {
				return new Entry(in);
			}

			@Override
			public Entry[] newArray(int size) {
				return new Entry[size];
			}
		};
	}
}
