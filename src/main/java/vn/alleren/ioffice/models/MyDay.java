/*
 * Value holder for one calendar day, with a two-character weekday label derived from a Calendar
 * day-of-week constant.
 */
package vn.alleren.ioffice.models;

import java.util.Calendar;

public class MyDay {
	
	public int			Year			=	0;

	public int			Month			=	0;

	public int			Day				=	0;

	public int			WEEK			=	0;

	public String		strDay			=	"";

	public MyDay()
	{}


	// dayOfWeek Calendar.MONDAY, Calendar.TUESDAY,
	// Calendar.WEDNESDAY, Calendar.THURSDAY,
	// Calendar.FRIDAY, Calendar.SATURDAY,
	// Calendar.SUNDAY
	public MyDay(int Year,int Month,int Day,int WEEK,int dayOfWeek)
	{
		this.Year		=	Year;
		// Month is taken zero-based, as Calendar.MONTH gives it, and stored one-based:
		// Calendar.JANUARY (0) becomes 1.
		this.Month		=	Month+1;
		this.Day		=	Day;
		this.WEEK		=	WEEK;
		strDay = "";
		// Any dayOfWeek outside the Calendar weekday constants leaves strDay empty.
		switch (dayOfWeek)
		{
			case Calendar.MONDAY:
				// Labels run from T2 for Monday to T7 for Saturday, with CN for Sunday.
				strDay = "T2";
				break;
			case Calendar.TUESDAY:
				strDay = "T3";
				break;
			case Calendar.WEDNESDAY:
				strDay = "T4";
				break;
			case Calendar.THURSDAY:
				strDay = "T5";
				break;
			case Calendar.FRIDAY:
				strDay = "T6";
				break;
			case Calendar.SATURDAY:
				strDay = "T7";
				break;
			case Calendar.SUNDAY:
				strDay = "CN";
				break;
		}

	}


}
