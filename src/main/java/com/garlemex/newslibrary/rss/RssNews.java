/*
 * Holds one news item: the fields read from a feed, plus an id, a feed name and starred and read
 * flags. The no-argument constructor sets empty strings, id -1 and the epoch date, so an item
 * missing some tags still has non-null text, and only newsName starts as null. Parcelable lets an
 * item travel inside Intents and Bundles. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order.
 */
package com.garlemex.newslibrary.rss;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import java.text.DateFormat;
import java.util.Date;

public class RssNews implements Parcelable {

    private int id;
	private String title;
	private String category; //rubrica

    private Date date;

	private String description;
	private String place;
	private String link;
	private String newsName;
	private boolean isStarred;
    private boolean isRead;

	public RssNews() {
		this.id = -1;
		this.title = "";
		this.category = "";
		// Epoch zero, so getDateMills returns 0 for an item whose pubDate never parsed.
		this.date = new Date(0);
        this.description = "";
		this.place = "";
        this.link = "";
		this.newsName = null;
		this.isStarred = false;
        this.isRead = false;
	}

    /**
     * dateMills is milliseconds since the epoch, and the argument order differs from the order
     * used in the Parcel.
     */
    public RssNews(int id, String title, String description, long dateMills, String place, String link, String category, String newsName, boolean isStarred, boolean isRead) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.category = category;
        this.date = new Date(dateMills);
        this.place = place;
        this.link = link;
        this.newsName = newsName;
        this.isStarred = isStarred;
        this.isRead = isRead;
    }


    public int getId() {
        return id;
    }

    public String getIdString() {
        return Integer.toString(id);
    }

	public String getTitle() {
		return title;
	}

	public String getPlace() {
		return place;
	}

	public String getDate() {
        // Formats in short form with the device's default locale and time zone, so the text
        // differs between devices. getDateMills gives a stable value for storing or comparing.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        return df.format(date);

	}

    public long getDateMills() {
        return date.getTime();
    }

	public String getDescription() {
		return description;
	}

    public String getDescriptionPlain() {
        // Strips HTML tags and decodes entities to give plain text for display.
        return Html.fromHtml(description).toString();
    }

	public String getLink() {
		return link;
	}

	public String getCategory() {
		return category;
	}

	public String getNewsName() {
		return newsName;
	}

	public boolean getIsStarred() { return isStarred; }
    public String getIsStarredString() { return Boolean.toString(isStarred); }

    public boolean getIsRead() { return isRead; }

    public void setId(int id) {
        this.id = id;
    }

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPlace(String place) { this.place = place; }

	public void setDate(long date) {
        this.date = new Date(date);
	}

    /**
     * Stores the given Date object itself. It must not be null, because getDate, getDateMills and
     * writeToParcel all dereference it.
     */
    public void setDate(Date date) {
        this.date = date;
    }

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setNewsName(String newsName) {
		this.newsName = newsName;
	}

	public void setIsStarred(boolean isStarred) { this.isStarred = isStarred;}

    public void setIsRead(boolean isRead) { this.isRead = isRead;}


    //parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(id);
        out.writeString(title);
        out.writeString(category);
        // The date travels as milliseconds and is rebuilt into a new Date on the reading side.
        out.writeLong(date.getTime());
        out.writeString(description);
        out.writeString(place);
        out.writeString(link);
        out.writeString(newsName);
        // Each boolean is written as the byte 1 or 0 and read back by comparing with 1.
        out.writeByte((byte) (isStarred ? 1 : 0));
        out.writeByte((byte) (isRead ? 1 : 0));
    }
    public static final Creator<RssNews> CREATOR = new Creator<RssNews>() {
        @Override
        public RssNews createFromParcel(Parcel parcel) {
            return new RssNews(parcel);
        }

        @Override
        public RssNews[] newArray(int size) {
            return new RssNews[size];
        }
    };
    /**
     * Reads in exactly the order writeToParcel writes: id, title, category, date, description,
     * place, link, newsName, isStarred, isRead. Reordering either side shifts every later field.
     */
    private RssNews(Parcel in) {
        id = in.readInt();
        title = in.readString();
        category = in.readString();
        date = new Date(in.readLong());
        description = in.readString();
        place = in.readString();
        link = in.readString();
        newsName = in.readString();
        isStarred = in.readByte() == 1;
        isRead = in.readByte() == 1;
    }

}
