package interfaces.container;

/**
 * One date of a lockdays profile, with its description.
 */
public class LockDaysDate
{
	private final int    ID;
	private final int    year;
	private final int    month;
	private final int    day;
	private final String description;

	public
	LockDaysDate
	(	int    ID
	,	int    year
	,	int    month
	,	int    day
	,	String description
	)
	{	this.ID = ID; this.year = year; this.month = month; this.day = day;
		this.description = description;
	}

	public int get_ID () {	return ID;	}
	public String get_description () {	return description;	}

	/**
	 * Format 1, the only one the model asks for, gives year, month and day, month and day with
	 * two digits: 2013-02-05 with "-".
	 */
	public String dateToString
	(	int    format
	,	String separator
	)
	{
		return year+separator+(month<10?"0":"")+month+separator+(day<10?"0":"")+day;
	}

	public String toString () {	return "LockDaysDate(ID:"+ID+", "+dateToString(1, "-")+", "+description+")";	}
}
