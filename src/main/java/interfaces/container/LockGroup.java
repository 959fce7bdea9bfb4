/*
 * Holds a lock group whose ID and name are fixed at construction. The three values derived from
 * member locks are set afterwards through their setters.
 */
package interfaces.container;

import interfaces.I_LockGroup;

/**
 * A lock group; the model sets the values derived from its members.
 */
public class LockGroup implements I_LockGroup
{
	private final int    ID;
	private final String name;
	/**
	 * Until the setters run, this field reads 0 and both flags read false, the Java defaults,
	 * which cannot be told apart from derived values.
	 */
	private int          amount_free_memory;
	private boolean      isEMAcompatible;
	private boolean      has_timefunktions;

	public
	LockGroup
	(	int    ID
	,	String name
	)
	{	this.ID = ID; this.name = name;	}

	public int get_ID () {	return ID;	}
	public String get_name () {	return name;	}
	public int get_amount_free_memory () {	return amount_free_memory;	}
	/**
	 * No range is checked, so a negative amount is stored as given.
	 */
	public void set_amount_free_memory (int amount_free_memory) {	this.amount_free_memory = amount_free_memory;	}
	public boolean isEMAcompatible () {	return isEMAcompatible;	}
	public void set_isEMAcompatible (boolean isEMAcompatible) {	this.isEMAcompatible = isEMAcompatible;	}
	public boolean has_timefunktions () {	return has_timefunktions;	}
	public void set_has_timefunktions (boolean has_timefunktions) {	this.has_timefunktions = has_timefunktions;	}

	public String toString ()
	{	return "LockGroup(ID:"+ID+", name:"+name+", free_memory:"+amount_free_memory
			+", EMA:"+isEMAcompatible+", timefunktions:"+has_timefunktions+")";
	}
}
