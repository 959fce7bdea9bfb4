package interfaces.container;

/**
 * A lock's (or lock group's) binding to one person: a Lockable_Personable_Permission under the
 * name the lock queries use.
 */
public class Lock_Persons_Permission extends Lockable_Personable_Permission
{
	public
	Lock_Persons_Permission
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
	{	super
		(	id, personable_type, personable_id, have_timeFunctions, week_profile_id
		,	lockdays_profile_id, is_EMA_compatible, permanentable, permanent
		);
	}
}
