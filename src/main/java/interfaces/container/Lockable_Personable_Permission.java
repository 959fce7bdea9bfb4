/*
 * Holds a binding as the lockable sees it. It records which personable holds the binding, its
 * profile IDs and its flags, all fixed at construction.
 */
package interfaces.container;

/**
 * A lockable's binding to one personable, as the lockable sees it.
 */
public class Lockable_Personable_Permission
{
	private final int     id;
	/**
	 * This is kept as the raw byte rather than a PersonableType; PersonableType uses 1 for a
	 * person.
	 */
	private final byte    personable_type;
	private final int     personable_id;
	private final boolean have_timeFunctions;
	/**
	 * These are IDs only; the profiles themselves are read through other calls.
	 */
	private final int     week_profile_id;
	private final int     lockdays_profile_id;
	private final boolean is_EMA_compatible;
	private final boolean permanentable;
	private final boolean permanent;

	public
	Lockable_Personable_Permission
	(	int     id
	,	byte    personable_type
	,	int     personable_id
	,	boolean have_timeFunctions
	,	int     week_profile_id
	,	int     lockdays_profile_id
	,	boolean is_EMA_compatible
	,	boolean permanentable
	,	boolean permanent
	)
	{	this.id                  = id;
		this.personable_type     = personable_type;
		this.personable_id       = personable_id;
		this.have_timeFunctions  = have_timeFunctions;
		this.week_profile_id     = week_profile_id;
		this.lockdays_profile_id = lockdays_profile_id;
		this.is_EMA_compatible   = is_EMA_compatible;
		this.permanentable       = permanentable;
		this.permanent           = permanent;
	}

	public int get_id () {	return id;	}
	public byte get_personable_type () {	return personable_type;	}
	public int get_personable_id () {	return personable_id;	}
	public boolean have_timeFunctions () {	return have_timeFunctions;	}
	public int get_week_profile_id () {	return week_profile_id;	}
	public int get_lockdays_profile_id () {	return lockdays_profile_id;	}
	public boolean is_EMA_compatible () {	return is_EMA_compatible;	}
	public boolean is_permanentable () {	return permanentable;	}
	/**
	 * The method name is spelled this way; it returns the permanent flag, as the interface method
	 * of the same name does.
	 */
	public boolean is_permanennt () {	return permanent;	}

	/**
	 * getSimpleName makes the subclass Lock_Persons_Permission print under its own class name.
	 */
	public String toString ()
	{	return getClass().getSimpleName()+"(id:"+id+", personable:"+personable_type+"/"+personable_id
			+", timeFunctions:"+have_timeFunctions+", week_profile:"+week_profile_id
			+", lockdays_profile:"+lockdays_profile_id+", EMA:"+is_EMA_compatible
			+", permanentable:"+permanentable+", permanent:"+permanent+")";
	}
}
