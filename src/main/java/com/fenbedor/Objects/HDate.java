/*
 * Holds one calendar instant in two forms: as separate fields (year, 1-based month, day, hour,
 * minute, second, millisecond) and as epoch milliseconds with a day of week. It also renders that
 * instant as fixed-width digit strings. Each change goes through a java.util.Calendar in the
 * default time zone. set, setNowDate and the add methods build or read a Calendar and copy its
 * results back, mostly through updateDate, so the field view and lTimeMillis move together.
 * Comparisons work on the formatted strings, and each static getNow helper creates a fresh
 * instance at the current time and formats it.
 */
package com.fenbedor.Objects;

import java.util.Calendar;

/**
 * Date
 */

public class HDate
{
	/**
	 * Values equal Calendar.SUNDAY through Calendar.SATURDAY, so they compare directly with
	 * getDayOfWeek, which is read from Calendar.DAY_OF_WEEK.
	 */
	public final static int WEEKDAY_SUNDAY				= 1;
	public final static int WEEKDAY_MONDAY				= 2;
	public final static int WEEKDAY_TUESDAY				= 3;
	public final static int WEEKDAY_WEDNESDAY			= 4;
	public final static int WEEKDAY_THURSDAY			= 5;
	public final static int WEEKDAY_FRIDAY				= 6;
	public final static int WEEKDAY_SATURDAY			= 7;

	private int nYear = 0;
	/**
	 * The month is stored 1-based (1 = January) while Calendar months are 0-based, so each
	 * crossing into Calendar subtracts one and each read from it adds one.
	 */
	private int nMonth = 0;
	private int nDay = 0;
	private int nHour = 0;
	private int nMinute = 0;
	private int nSecond = 0;
	private int nMilliSecond = 0;

	/**
	 * Epoch milliseconds of the same instant; set, setNowDate and updateDate always write it
	 * together with nDayOfWeek.
	 */
	private long lTimeMillis = 0;
	private int nDayOfWeek = 0;

	/**
	 * Constructor
	 */
	public HDate()
	{
		// A no-argument instance starts at the current system time, milliseconds included.
		setNowDate();
	}

	/**
	 * Constructor
	 */
	public HDate(int nYear, int nMonth, int nDay)
	{
		set(nYear, nMonth, nDay, 0, 0, 0);
	}

	/**
	 * Constructor
	 */
	public HDate(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond)
	{
		set(nYear, nMonth, nDay, nHour, nMinute, nSecond);
	}

	/**
	 * Constructor
	 */
	public HDate(long lTimeMillis)
	{
		set(lTimeMillis);
	}

	/**
	 * Constructor
	 */
	public HDate(HDate date)
	{
		set(date.getTimeMillis());
	}

	public int getYear()					{  return this.nYear;		}
	public int getMonth()					{  return this.nMonth;		}
	public int getDay()						{  return this.nDay;			}
	public int getHour()					{  return this.nHour;		}
	public int getMinute()					{  return this.nMinute;		}
	public int getSecond()					{  return this.nSecond;		}
	public int getMilliSecond()				{  return this.nMilliSecond;}
	public long getTimeMillis()				{  return this.lTimeMillis;	}
	public int getDayOfWeek()				{  return this.nDayOfWeek;	}

	public void setNowDate()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		updateDate(cal);
	}

	/**
	 * The epoch value is read in the default time zone, so the same lTimeMillis gives different
	 * field values under different zones.
	 */
	public void set(long lTimeMillis)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lTimeMillis);

		updateDate(cal);
	}

	/**
	 * set
	 */
	public void set(int nYear, int nMonth, int nDay)
	{
		set(nYear, nMonth, nDay, 0, 0, 0);
	}

	/**
	 * set
	 */
	public void set(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond)
	{
		// These fields keep the arguments exactly as passed, while lTimeMillis and nDayOfWeek come
		// from the lenient default Calendar. Out-of-range input such as day 32 is rolled into the
		// next month there but not here.
		this.nYear = nYear;
		this.nMonth = nMonth;
		this.nDay = nDay;
		this.nHour = nHour;
		this.nMinute = nMinute;
		this.nSecond = nSecond;

		Calendar cal = Calendar.getInstance();
		cal.set(this.nYear, this.nMonth-1, this.nDay, this.nHour, this.nMinute, this.nSecond);
		// Calendar.getInstance starts at the current time, and the six-argument cal.set leaves
		// MILLISECOND untouched, so it is zeroed here; otherwise lTimeMillis would carry the
		// creation moment's milliseconds.
		this.nMilliSecond = 0;
		cal.set(Calendar.MILLISECOND, 0);
		lTimeMillis = cal.getTimeInMillis();
		nDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Rebuilds a Calendar from the stored fields, milliseconds included, adds the months and
	 * reloads every field through updateDate. Calendar clamps the day to the target month, so
	 * 2024-01-31 plus 1 month gives 2024-02-29; a negative count moves back.
	 */
	public void addMonth(int nAddMonth)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(nYear, this.nMonth-1, this.nDay, this.nHour, this.nMinute, this.nSecond);
		cal.set(Calendar.MILLISECOND, this.nMilliSecond);
		cal.add(Calendar.MONTH, nAddMonth);

		updateDate(cal);
	}

	/**
	 * Days carry into month and year: 2023-12-31 plus 1 day becomes 2024-01-01, and a negative
	 * count moves backwards.
	 */
	public void addDay(int nAddDay)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(nYear, this.nMonth-1, this.nDay, this.nHour, this.nMinute, this.nSecond);
		cal.set(Calendar.MILLISECOND, this.nMilliSecond);
		cal.add(Calendar.DATE, nAddDay);

		updateDate(cal);
	}

	/**
	 * Uses the same rebuild, add and reload steps, so 23:30 plus 2 hours becomes 01:30 on the next
	 * day.
	 */
	public void addHour(int nAddHour)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(nYear, this.nMonth-1, this.nDay, this.nHour, this.nMinute, this.nSecond);
		cal.set(Calendar.MILLISECOND, this.nMilliSecond);
		cal.add(Calendar.HOUR_OF_DAY, nAddHour);

		updateDate(cal);
	}

	public void addMinute(int nAddMinute)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(nYear, this.nMonth-1, this.nDay, this.nHour, this.nMinute, this.nSecond);
		cal.set(Calendar.MILLISECOND, this.nMilliSecond);
		cal.add(Calendar.MINUTE, nAddMinute);

		updateDate(cal);
	}

	/**
	 * Seconds carry into minutes, hours and the date: 23:59:50 plus 15 seconds becomes 00:00:05 on
	 * the next day.
	 */
	public void addSecond(int nAddSecond)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(nYear, this.nMonth-1, this.nDay, this.nHour, this.nMinute, this.nSecond);
		cal.set(Calendar.MILLISECOND, this.nMilliSecond);
		cal.add(Calendar.SECOND, nAddSecond);

		updateDate(cal);
	}

	/**
	 * Asks Calendar for the largest valid day in the stored month and year: 29 for February 2024,
	 * 28 for February 2023, 31 for any January.
	 */
	public int getLastDayOfMonth()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(nYear, this.nMonth-1, this.nDay, this.nHour, this.nMinute, this.nSecond);

		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @param calInput
	 */
	private void updateDate(Calendar calInput)
	{
		// Copies every field from an already computed Calendar and turns its 0-based month back
		// into 1-based. The add methods, setNowDate and set(long) all refresh the instance this
		// way.
		nYear = calInput.get(Calendar.YEAR);
		nMonth = calInput.get(Calendar.MONTH)+1;
		nDay = calInput.get(Calendar.DATE);
		nHour = calInput.get(Calendar.HOUR_OF_DAY);
		nMinute = calInput.get(Calendar.MINUTE);
		nSecond = calInput.get(Calendar.SECOND);
		nMilliSecond = calInput.get(Calendar.MILLISECOND);

		nDayOfWeek = calInput.get(Calendar.DAY_OF_WEEK);
		lTimeMillis = calInput.getTimeInMillis();
	}

	/**
	 *
	 * @param date
	 * @return negative : this < date
	 * @return 0 : this = date
	 * @return positive : this > date
	 */
	public int compareTo(HDate date)
	{
		// Both sides are formatted as fixed-width yyyyMMddHHmmss, so string order follows time
		// order for four-digit years. Milliseconds are left out, so two instants within the same
		// second compare as 0.
		String strDate1 = toDateAndTimeString();
		String strDate2 = date.toDateAndTimeString();

		return strDate1.compareTo(strDate2);
	}

	public String toDateString()
	{
		// Zero-padded with no separators: 2024-03-05 becomes "20240305".
		return String.format("%04d%02d%02d",
				nYear, nMonth, nDay
				);
	}

	public String toTimeString()
	{
		return String.format("%02d%02d%02d",
				nHour, nMinute, nSecond
				);
	}

	public String toTimeStringIncludeMilliSecond()
	{
		// Milliseconds are padded to four digits, so 07:05:09.042 gives "0705090042".
		return String.format("%02d%02d%02d%04d",
				nHour, nMinute, nSecond, nMilliSecond
				);
	}

	public String toDateAndTimeString()
	{
		return String.format("%04d%02d%02d%02d%02d%02d",
				nYear, nMonth, nDay, nHour, nMinute, nSecond
				);
	}

	public String toDateAndTimeStringIncludeMilliSecond()
	{
		return String.format("%04d%02d%02d%02d%02d%02d%04d",
				nYear, nMonth, nDay, nHour, nMinute, nSecond, nMilliSecond
				);
	}

	public String toDateString(String strSeparator)
	{
		// The separator appears twice; with "-" the date 2024-03-05 reads "2024-03-05".
		return String.format("%04d%s%02d%s%02d",
				nYear, strSeparator, nMonth, strSeparator, nDay
				);
	}

	public String toTimeString(String strSeparator)
	{
		return String.format("%02d%s%02d%s%02d",
				nHour, strSeparator, nMinute, strSeparator, nSecond
				);
	}

	public String toTimeStringIncludeMilliSecond(String strSeparator)
	{
		return String.format("%02d%s%02d%s%02d.%04d",
				nHour, strSeparator, nMinute, strSeparator, nSecond, nMilliSecond * 10
				);
	}

	public String toDateAndTimeString(String strDateSeparator, String strTimeSeparator, String strDateTimeSeparator)
	{
		// The date separator goes between year, month and day, the date-time separator once
		// between day and hour, and the time separator between hour, minute and second. ("-", ":",
		// " ") gives "2024-03-05 07:05:09".
		return String.format("%04d%s%02d%s%02d%s%02d%s%02d%s%02d",
				nYear, strDateSeparator, nMonth, strDateSeparator, nDay, strDateTimeSeparator, nHour, strTimeSeparator, nMinute, strTimeSeparator, nSecond
				);
	}

	public String toDateAndTimeStringIncludeMilliSecond(String strDateSeparator, String strTimeSeparator, String strDateTimeSeparator)
	{
		return String.format("%04d%s%02d%s%02d%s%02d%s%02d%s%02d.%04d",
				nYear, strDateSeparator, nMonth, strDateSeparator, nDay, strDateTimeSeparator, nHour, strTimeSeparator, nMinute, strTimeSeparator, nSecond, nMilliSecond * 10
				);
	}

	public String getDayOfWeekString()
	{
		return getDayOfWeekString(nDayOfWeek);
	}

	public String getDayOfWeekStringKor()
	{
		return getDayOfWeekStringKor(nDayOfWeek);
	}

	/**
	 * Each static getNow helper builds a throwaway instance at the current time, so two separate
	 * calls can fall on either side of a second or date boundary.
	 */
	public static String getNowDateString()
	{
		HDate date = new HDate();
		return date.toDateString();
	}

	public static String getNowDateString(String strSeparator)
	{
		HDate date = new HDate();
		return date.toDateString(strSeparator);
	}

	public static String getNowTimeString()
	{
		HDate date = new HDate();
		return date.toTimeString();
	}

	public static String getNowTimeString(String strSeparator)
	{
		HDate date = new HDate();
		return date.toTimeString(strSeparator);
	}

	public static String getNowDateAndTimeString()
	{
		HDate date = new HDate();
		return date.toDateAndTimeString();
	}

	/**
	 * Also formats the current time, like the getNow helpers; the result is 18 digits, with the
	 * milliseconds padded to four.
	 */
	public static String getDateAndTimeStringIncludeMilliSecond()
	{
		HDate date = new HDate();
		return date.toDateAndTimeStringIncludeMilliSecond();
	}

	public static String getNowDateAndTimeString(String strDateSeparator, String strTimeSeparator, String strDateTimeSeparator)
	{
		HDate date = new HDate();
		return date.toDateAndTimeString(strDateSeparator, strTimeSeparator, strDateTimeSeparator);
	}

	/**
	 *
	 * @param date
	 * @param conditionDate
	 * @return negative : date < conditionDate
	 * @return 0 : date = conditionDate
	 * @return positive : date > conditionDate
	 */
	public static int compare(HDate date, HDate conditionDate)
	{
		// Uses the same string ordering as compareTo: sub-second differences are ignored, and the
		// sign is what counts, not the size of the value.
		String strDate1 = date.toDateAndTimeString();
		String strDate2 = conditionDate.toDateAndTimeString();
		return strDate1.compareTo(strDate2);
	}

	public static String getNowDayOfWeekString()
	{
		HDate date = new HDate();
		return date.getDayOfWeekString();
	}

	public static String getNowDayOfWeekStringKor()
	{
		HDate date = new HDate();
		return date.getDayOfWeekStringKor();
	}

	public static String getDayOfWeekString(int nDayOfWeek)
	{
		// Slot 0 of the table holds "", so 0 and anything above 7 give an empty string, while 1
		// maps to Sunday as in Calendar's numbering.
		if(nDayOfWeek > 7)
		{
			return "";
		}

		String[] strs = new String[]{"", "Sunday", "Monday", "Tuesday",
				"Wednesday", "Thursday", "Friday", "Saturday"};
		return strs[nDayOfWeek];
	}

	public static String getDayOfWeekStringKor(int nDayOfWeek)
	{
		if(nDayOfWeek > 7)
		{
			return "";
		}

		// Same 1-based table as getDayOfWeekString, holding Korean day names.
		String[] strs = new String[]{"", "일요일", "월요일", "화요일",
				"수요일", "목요일", "금요일", "토요일"};
		return strs[nDayOfWeek];
	}
}
