package com.tortalor.geokeda.common;

import android.content.Context;
import android.text.format.DateUtils;

import com.tortalor.geokeda.content.model.Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers for paging event lists by day or by week. Index arguments are offsets from a base
 * date, in days or in weeks.
 */
public class UtilsNavigationEvents 
{
	/**
	 * Returns a string with date in millis to show 
	 * @param context
	 * @param dateInMillis
	 * @param typeDate
	 * @return
	 */
	public static String getDayForDisplayByIndex(Context context, long dateInMillis, int typeDate)
	{
		String result;
		Calendar c = Calendar.getInstance();
		// The offset is added as whole 24-hour steps, not calendar days.
		long newDate = getDayByIndex(dateInMillis,typeDate);
		c.setTimeInMillis(newDate);
		result = getDayForDisplay(context,c.getTimeInMillis());
		
		return result;
	}
	
	private static String getDayForDisplay(Context context,long dateInMillis)
	{
		String result;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fomatter = new SimpleDateFormat("dd", Locale.getDefault());
	
		c.setTimeInMillis(dateInMillis);
		result = fomatter.format(c.getTime());
	
		return result;
	}
	
	/**
	 * Returns a string with date in millis to show 
	 * @param context
	 * @param dateInMillis
	 * @param typeDate
	 * @return
	 */
	public static String getDayOfWeekForDisplayByIndex(Context context, long dateInMillis, int typeDate)
	{
		String result;
		Calendar c = Calendar.getInstance();
		long newDate = getDayByIndex(dateInMillis,typeDate);
		c.setTimeInMillis(newDate);
		result = getDayOfWeekForDisplay(context,c.getTimeInMillis());
		
		return result;
	}
	
	private static String getDayOfWeekForDisplay(Context context,long dateInMillis)
	{
		String result;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fomatter = new SimpleDateFormat("EEEE", Locale.getDefault());
	
		c.setTimeInMillis(dateInMillis);
		result = fomatter.format(c.getTime());
		
		return result;
	}
	
	/**
	 * Returns a string with date in millis to show 
	 * @param context
	 * @param dateInMillis
	 * @param typeDate
	 * @return
	 */
	public static String getMonthForDisplayByIndex(Context context, long dateInMillis, int typeDate)
	{
		String result;
		Calendar c = Calendar.getInstance();
		long newDate = getDayByIndex(dateInMillis,typeDate);
		c.setTimeInMillis(newDate);
		result = getMonthForDisplay(context,c.getTimeInMillis());
		
		return result;
	}
	
	private static String getMonthForDisplay(Context context,long dateInMillis)
	{
		String result;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fomatter = new SimpleDateFormat("MMMM", Locale.getDefault());
	
		c.setTimeInMillis(dateInMillis);
		result = fomatter.format(c.getTime());
		
		return result;
	}
	
	
	/**
	 * Return the two limits of a time unit (0 = week, otherwise day)
	 * @param typeDate
	 * @return array with first element and last element in seconds
	 */
	public static long []getLimitsOfTimeUnit(int typeDate, long dateInMillis, int paging)
	{
		long [] dates = null;
		
		if(typeDate == 0)
			dates = getLimitsOfweek(dateInMillis, paging);
		else 
			dates = getLimitsOfDay(dateInMillis, paging);
		
		return dates;
		
	}
	
	/**
	 * Update a date in millis with a week index
	 * @param dateInMillis
	 * @param weekIndex
	 * @return updated date in millis
	 */
	private static long getWeekByIndex(long dateInMillis, int weekIndex)
	{
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(dateInMillis);
		long date = c.getTimeInMillis();
		
		// Weeks are added as fixed 7 x 24 h steps. For example, index -1 moves back 604800000 ms.
		long next = date + (weekIndex * 7 * DateUtils.DAY_IN_MILLIS);
		
		return next;
	}
	/**
	 * Return the first and last date of a week
	 * @param dateInMillis
	 * @return array with first and last element of a week
	 */
	private static long[] getLimitsOfweek(long dateInMillis, int weekIndex)
	{
		long [] result = new long[2];
		
		long nextDate = getWeekByIndex(dateInMillis, weekIndex);
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(nextDate);
		// Moves to the locale's first day of the week, at local midnight.
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		// Dividing by 1000 drops any leftover millis, so the start is a whole second.
		result[0] = c.getTimeInMillis()/1000; 
		// The end is the last second before the next week starts. For example, a start of 1000 s
		// gives 1000 + 604800 - 1 = 605799.
		result[1] = (c.getTimeInMillis() + (7 * DateUtils.DAY_IN_MILLIS))/1000-1; 
	
		return result;
	}
	
	public static String getLimitsOfweekForDisplayDateDay(long dateInMillis, int weekIndex)
	{
		String result;
		
		long [] limits = getLimitsOfweek(dateInMillis, weekIndex);
		
		// The limits are in seconds, so they are multiplied back to millis before formatting.
		String dateFrom = Utils.getDateString(limits[0]*1000, "dd EEE");
		String dateTo = Utils.getDateString(limits[1]*1000, "dd EEE");
		
		result = dateFrom.concat(" - ").concat(dateTo);
		
		return result;
	}
	
	public static String getLimitsOfweekForDisplayMonths(long dateInMillis, int weekIndex)
	{
		String result;
		
		long [] limits = getLimitsOfweek(dateInMillis, weekIndex);
		
		String dateFrom = Utils.getDateString(limits[0]*1000, "MMMM");
		String dateTo = Utils.getDateString(limits[1]*1000, "MMMM");
		
		// A week that spans two months shows both names, for example "March - April".
		if(!dateFrom.equals(dateTo))
			result = dateFrom.concat(" - ").concat(dateTo);
		else 
			result = dateFrom;
		
		return result;
	}
	
	/**
	 * Update a date in millis with a day index
	 * @param dateInMillis
	 * @param dayIndex
	 * @return updated date in millis
	 */
	private static long getDayByIndex(long dateInMillis, int dayIndex)
	{
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(dateInMillis);
		long date = c.getTimeInMillis();
		
		long next = date + (dayIndex * DateUtils.DAY_IN_MILLIS);
		
		return next;
	}
	
	/**
	 * Return the first and last date of a day
	 * @param dateInMillis
	 * @param dayIndex
	 * @return array with first and last element of a day
	 */
	private static long [] getLimitsOfDay(long dateInMillis, int dayIndex){

		long [] result = new long[2];
		
		long nextDate = getDayByIndex(dateInMillis, dayIndex);
		
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(nextDate);
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		result[0] = c.getTimeInMillis()/1000;
		// The end is the last second of the day. For example, a start of 0 s gives 86399.
		result[1] = (c.getTimeInMillis() + (DateUtils.DAY_IN_MILLIS))/1000-1; 
		
		return result;
		
	}
	
	
	/**
	 * Puts a "-day" header before each run of events that fall on the same weekday. The header
	 * stores the weekday as its third constructor argument. Events are expected in date order,
	 * otherwise the same weekday can get more than one header. An empty list is returned
	 * unchanged. A null list throws.
	 */
	public static List<Event> insertDaysForAdapter(List<Event> events)
	{
		List<Event> newEvents = null;

		if(!events.isEmpty())
		{
			newEvents = new ArrayList<Event>();
			// The starting value cannot match any DAY_OF_WEEK, so the first event always gets a
			// header.
			int daysOfWeek = -1000;
			Event event;

			Calendar calendar = Calendar.getInstance();

			int len = events.size();

			calendar.setTimeInMillis(events.get(0).date);
			for(int i=0; i<len; i++)
			{
				long millis = events.get(i).date;
				calendar.setTimeInMillis(millis);

				if(calendar.get(Calendar.DAY_OF_WEEK) != daysOfWeek)
				{
					event = new Event("-day", "", calendar.get(Calendar.DAY_OF_WEEK), calendar.getTimeInMillis());
					newEvents.add(event);
					daysOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				}

				newEvents.add(events.get(i));
			}

		}
		else
		{
			newEvents = events;
		}

		return newEvents;
	}
	
	/**
	 * Returns the index of the "-day" header whose weekday matches today, or 0 when no header
	 * matches.
	 */
	public static int getPositionOfToday(List<Event> eventsWithDays)
	{
		int position = 0;
		
		int len = eventsWithDays.size();
		
		// Today's weekday is taken in the device zone, the same zone the headers were built in.
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		
		for(int i = 0; i < len; i++)
		{
			// The header's weekday is read back through numParticipants. It is the value
			// insertDaysForAdapter passed as the third constructor argument.
			if(eventsWithDays.get(i).id.equals("-day") && eventsWithDays.get(i).numParticipants ==  dayOfWeek)
			{
				position = i;
				break;
			}
		}
		
		return position;
	}

}
