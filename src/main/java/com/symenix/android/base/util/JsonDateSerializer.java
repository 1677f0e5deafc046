/*
 * Converts between java.util.Date and JSON for Gson. serialize always writes the "/Date(millis)/"
 * string form. deserialize accepts that form, plus ISO strings in Joda mode or plain millisecond
 * numbers otherwise. If that first attempt throws anything, it falls back to a fixed list of
 * SimpleDateFormat patterns read in UTC.
 */
package com.symenix.android.base.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class JsonDateSerializer implements JsonDeserializer<Date>, JsonSerializer<Date> {
	/**
	 * True reads the Date() form as milliseconds and any other string as ISO in UTC; false parses
	 * the whole extracted string with Long.valueOf.
	 */
	private boolean mUseJoda;

	public JsonDateSerializer(boolean useJoda) {
		mUseJoda = useJoda;
	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

		try {
			String JSONDateToMilliseconds = "\\/(Date\\((-*.*?)([\\+\\-].*)?\\))\\/";
			Pattern pattern = Pattern.compile(JSONDateToMilliseconds);
			// Keeps only group 2, so "/Date(1234+0100)/" becomes "1234" and the offset is dropped;
			// a string without the pattern passes through unchanged, and isMillis is then false.
			String dateString = pattern.matcher(json.getAsJsonPrimitive().getAsString()).replaceAll("$2");
			boolean isMillis = pattern.matcher(json.getAsJsonPrimitive().getAsString()).find();
			Date date;

			if (mUseJoda) {
				// In Joda mode the Date() form is read as milliseconds and any other string is
				// parsed as ISO.
				DateTime dateTime = isMillis ? new DateTime(Long.parseLong(dateString), DateTimeZone.UTC) : new DateTime(dateString, DateTimeZone.UTC);
				date = dateTime.toDate();
			}
			else {
				// A non-numeric string throws NumberFormatException here, which sends it to the
				// pattern fallback.
				date = new Date(Long.valueOf(dateString));
			}

			return date;
		}
		catch (Exception exception) {
			// Patterns are tried in order and the first successful parse wins, so order matters: a
			// 24-hour time with no AM/PM marker fails the first pattern and is read by the second.
			// Month names follow the default locale.
			String[] DATE_FORMATS = new String[] { "MMM d, yyyy hh:mm:ss a", "MMM d, yyyy HH:mm:ss", "yyyy-MM-dd'T'HH:mm'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "M/d/yyyy"};

			String dateString = json.getAsString();
			ParseException lastException = null;

			for (String format : DATE_FORMATS) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					Date date = simpleDateFormat.parse(dateString);
					return date;
				}
				catch (ParseException parseException) {
					lastException = parseException;
					continue;
				}
			}

			Logger.e(String.format("Failed to parse date[%s]", dateString));
			// Reached only when every pattern has failed; the last ParseException is wrapped.
			throw new JsonParseException(lastException);
		}
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// Writes no offset, so deserialize reads the value back through its millisecond branch.
		return new JsonPrimitive("/Date(" + src.getTime() + ")/");
	}
}
