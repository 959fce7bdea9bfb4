/*
 * Holds a binding as the person sees it. It names the lock or lock group through a LockableIndex
 * and the lockable's name, and carries the profile IDs, flags and an is_new marker. Every field is
 * fixed at construction except the EMA flag.
 */
package interfaces.container;

import interfaces.I_Personable_Lockable_Permission;

/**
 * A person's binding to one lock or lock group.
 */
public class Personable_Lockable_Permission implements I_Personable_Lockable_Permission
{
	private final int           id;
	/**
	 * get_lockable_id and get_lockable_type delegate to this index, so a null index makes both
	 * throw a NullPointerException.
	 */
	private final LockableIndex lockable;
	private final String        lockable_name;
	private final boolean       have_timeFunctions;
	private final int           week_profile_id;
	private final int           lockdays_profile_id;
	/**
	 * This is the only field that is not final; set_EMA_compatible changes it after construction.
	 */
	private boolean             is_EMA_compatible;
	private final boolean       permanentable;
	private final boolean       permanent;
	/**
	 * Unlike Lockable_Personable_Permission, this type records whether the binding is new.
	 */
	private final boolean       is_new;

	public
	Personable_Lockable_Permission
	(	int           id
	,	LockableIndex lockable
	,	String        lockable_name
	,	boolean       have_timeFunctions
	,	int           week_profile_id
	,	int           lockdays_profile_id
	,	boolean       is_EMA_compatible
	,	boolean       permanentable
	,	boolean       permanent
	,	boolean       is_new
	)
	{	this.id                  = id;
		this.lockable            = lockable;
		this.lockable_name       = lockable_name;
		this.have_timeFunctions  = have_timeFunctions;
		this.week_profile_id     = week_profile_id;
		this.lockdays_profile_id = lockdays_profile_id;
		this.is_EMA_compatible   = is_EMA_compatible;
		this.permanentable       = permanentable;
		this.permanent           = permanent;
		this.is_new              = is_new;
	}

	public int get_id () {	return id;	}
	public int get_lockable_id () {	return lockable.get_ID();	}
	public LockableType get_lockable_type () {	return lockable.get_type();	}
	public String get_lockable_name () {	return lockable_name;	}
	public boolean have_timeFunctions () {	return have_timeFunctions;	}
	public int get_week_profile_id () {	return week_profile_id;	}
	public int get_lockdays_profile_id () {	return lockdays_profile_id;	}
	public boolean is_EMA_compatible () {	return is_EMA_compatible;	}
	public void set_EMA_compatible (boolean is_EMA_compatible) {	this.is_EMA_compatible = is_EMA_compatible;	}
	public boolean is_permanentable () {	return permanentable;	}
	/**
	 * The method keeps the interface's spelling and returns the permanent flag.
	 */
	public boolean is_permanennt () {	return permanent;	}
	public boolean is_new () {	return is_new;	}

	/**
	 * The lockable prints through LockableIndex.toString, for example "LockableIndex(ID:5,
	 * LockableType:1)".
	 */
	public String toString ()
	{	return "Personable_Lockable_Permission(id:"+id+", "+lockable+", name:"+lockable_name
			+", timeFunctions:"+have_timeFunctions+", week_profile:"+week_profile_id
			+", lockdays_profile:"+lockdays_profile_id+", EMA:"+is_EMA_compatible
			+", permanentable:"+permanentable+", permanent:"+permanent+", new:"+is_new+")";
	}
}
