/*
 * Reads the current time on each process call and publishes it as angles in degrees and as text.
 * register publishes each output under a fixed "Clock." name instead of reading arguments, so
 * other fields can link to them. The angles are 30 degrees per hour, and 6 degrees per minute or
 * per second.
 */
package org.belnofen.stone.soup.grfxML.plugin.widget;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.belnofen.stone.soup.grfxML.DataSize;
import org.belnofen.stone.soup.grfxML.DataText;
import org.belnofen.stone.soup.grfxML.GrfxMLEngine;
import org.belnofen.stone.soup.grfxML.plugin.SimplePlugin;
import org.belnofen.stone.soup.grfxML.plugin.grfxMLCaster;
import org.belnofen.stone.soup.mjdb.data.field.DataLinker;
import org.belnofen.stone.soup.mjdb.data.field.Field;
import org.belnofen.stone.soup.mjdb.data.field.LockException;
import org.belnofen.stone.soup.stringhelper.StringGenerator;

/**
 * Simple clock plugin
 */
public class Clock extends SimplePlugin
	{
	DataText time = new DataText();
	DataSize rHour = new DataSize();
	DataSize rHoursLeft = new DataSize();
	DataSize rMinute = new DataSize();
	DataSize rSecond = new DataSize();
	DataSize rMillisecond = new DataSize();
	int lastHour = 0;
	int lastMinute = 0;
	int lastSecond = 0;
	int lastMilli = 0;

	public Clock(GrfxMLEngine engine)
		{
		super(engine);
		}

	public void initialize()
		{
		}

	public void process()
		{
		try
			{
			Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.UK);
			int hour = cal.get(Calendar.HOUR) % 13;
			int hour24 = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			int milli = cal.get(Calendar.MILLISECOND);

			// The hour angle also grows by half a degree per minute, so 3:30 gives 3 * 30 + 30 / 2
			// = 105, and hoursLeft becomes 360 - 105 = 255.
			rHour.setValue(hour * 30 + minute / 2, this);
			rHoursLeft.setValue(360 - rHour.getValue(), this);
			lastHour = hour;

			rMinute.setValue(minute * 6, this);
			lastMinute = minute;

			// Written only when the second changes. Because lastSecond starts at 0, a first call
			// at second 0 leaves rSecond unset until the next change.
			if (lastSecond != second)
				{
				rSecond.setValue(second * 6, this);
				lastSecond = second;
				}

			if (lastMilli != milli)
				{
				// Maps 0 to 999 milliseconds onto 0 to 359 degrees, e.g. 500 * 36 / 100 = 180.
				rMillisecond.setValue(milli * 36 / 100, this);
				lastMilli = milli;
				}

			if (time.size() > 0)
				time.get(0).setValue("Time: " + StringGenerator.pad("" + hour24, 2, '0') + hour24 + ":" + StringGenerator.pad("" + minute, 2, '0') + minute + ":" + StringGenerator.pad("" + second, 2, '0') + second + "." + milli, this);
			// Calendar.MONTH counts from 0, hence the + 1. The date is written as day/month/year
			// without padding.
			if (time.size() > 1)
				time.get(1).setValue(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR), this);
			}
		catch (LockException e)
			{ // Ignore
			}
		}

	public void register(DataLinker dd)
		{
		registerFieldAs(time, "Clock.time", dd);
		registerFieldAs(rHour, "Clock.hours", dd);
		registerFieldAs(rHoursLeft, "Clock.hoursLeft", dd);
		registerFieldAs(rMinute, "Clock.minutes", dd);
		registerFieldAs(rSecond, "Clock.seconds", dd);
		registerFieldAs(rMillisecond, "Clock.milliseconds", dd);
		}

	public void replace(Field was, Field is)
		{
		time = grfxMLCaster.replace(time, was, is);
		rHour = grfxMLCaster.replace(rHour, was, is);
		rHoursLeft = grfxMLCaster.replace(rHoursLeft, was, is);
		rMinute = grfxMLCaster.replace(rMinute, was, is);
		rSecond = grfxMLCaster.replace(rSecond, was, is);
		rMillisecond = grfxMLCaster.replace(rMillisecond, was, is);
		}

	public void stop()
		{
		}
	}
