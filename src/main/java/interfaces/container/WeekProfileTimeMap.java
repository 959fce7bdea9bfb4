package interfaces.container;

/**
 * The access windows of a week profile: for each day 0..6 two windows 0..1, each with a from
 * and a to time; null where a time is not set.
 */
public class WeekProfileTimeMap
{
	private final Time_ [][][] times = new Time_ [7][2][2];

	public Time_ get_time
	(	int     day
	,	int     window
	,	boolean from
	)
	{	return times [day][window][from?0:1];	}

	public void set_time
	(	int     day
	,	int     window
	,	boolean from
	,	Time_   time
	)
	{	times [day][window][from?0:1] = time;	}

	public String toString ()
	{
		StringBuilder sb = new StringBuilder ();
		for (int day=0; day<7; day++)
		{	sb.append(day).append(": ")
			  .append(times[day][0][0]).append("-").append(times[day][0][1]).append(", ")
			  .append(times[day][1][0]).append("-").append(times[day][1][1]).append("\n");
		}
		return sb.toString();
	}
}
