package com.tm.corelib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification event scheduled by the event engine, carried in the alarm's intent.
 */
public final class ROEvent implements Parcelable {

	public static final Parcelable.Creator CREATOR = new EventCreator();

	private ROEventType type;
	private String tickerText;
	private String title;
	private String summary;
	private String content;
	private boolean tone;

	public ROEvent() {
	}

	ROEvent(Parcel in) {
		type = ROEventType.values()[in.readInt()];
		tickerText = in.readString();
		title = in.readString();
		summary = in.readString();
		content = in.readString();
		tone = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type.ordinal());
		out.writeString(tickerText);
		out.writeString(title);
		out.writeString(summary);
		out.writeString(content);
		out.writeInt(tone ? 1 : 0);
	}

	public ROEventType getType() {
		return type;
	}

	public void setType(ROEventType type) {
		this.type = type;
	}

	public String getTickerText() {
		return tickerText;
	}

	public void setTickerText(String tickerText) {
		this.tickerText = tickerText;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean hasTone() {
		return tone;
	}

	public void setTone(boolean tone) {
		this.tone = tone;
	}
}
