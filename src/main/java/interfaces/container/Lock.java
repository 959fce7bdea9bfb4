/*
 * Holds a lock as an immutable value: its ID, name and its counts of week profiles and lockday
 * profiles.
 */
package interfaces.container;

import interfaces.I_Lock;

/**
 * A lock with its profile counters, as the model reads it.
 */
public class Lock implements I_Lock
{
	private final int    ID;
	private final String name;
	/**
	 * In the HSQLDB 1.4 model both counters come through COALESCE, so a lock without a
	 * Schloesser_mit_ZF row reads 0 for each.
	 */
	private final int    amount_weekprofiles;
	private final int    amount_lockdayprofiles;

	public
	Lock
	(	int    ID
	,	String name
	,	int    amount_weekprofiles
	,	int    amount_lockdayprofiles
	)
	{	this.ID                     = ID;
		this.name                   = name;
		this.amount_weekprofiles    = amount_weekprofiles;
		this.amount_lockdayprofiles = amount_lockdayprofiles;
	}

	public int get_ID () {	return ID;	}
	public String get_name () {	return name;	}
	public int get_amount_weekprofiles () {	return amount_weekprofiles;	}
	public int get_amount_lockdayprofiles () {	return amount_lockdayprofiles;	}

	public String toString ()
	{	return "Lock(ID:"+ID+", name:"+name+", weekprofiles:"+amount_weekprofiles
			+", lockdayprofiles:"+amount_lockdayprofiles+")";
	}
}
