/*
 * Pairs one medium loaded into a lock with its week and lockday profile IDs, its permanent flag
 * and its alarm rights.
 */
package interfaces.container;

/**
 * One medium as it is loaded into a lock, with its profiles and alarm rights.
 */
public class LocksPermission
{
	/**
	 * The medium may be any AccessMedium: LoadableKey, LoadableCode, AccessKey or AccessCode.
	 */
	private final AccessMedium              medium;
	private final int                       week_profile_id;
	private final int                       lockdays_profile_id;
	private final boolean                   permanent;
	/**
	 * The constructor does not check this kind against the medium.
	 * SecurityAreasKindOfRights.medium_can_have_rigts does that check, for example kind 2 with a
	 * LoadableCode gives false.
	 */
	private final SecurityAreasKindOfRights kind_of_rights;

	public
	LocksPermission
	(	AccessMedium              medium
	,	int                       week_profile_id
	,	int                       lockdays_profile_id
	,	boolean                   permanent
	,	SecurityAreasKindOfRights kind_of_rights
	)
	{	this.medium              = medium;
		this.week_profile_id     = week_profile_id;
		this.lockdays_profile_id = lockdays_profile_id;
		this.permanent           = permanent;
		this.kind_of_rights      = kind_of_rights;
	}

	public AccessMedium get_medium () {	return medium;	}
	public int get_week_profile_id () {	return week_profile_id;	}
	public int get_lockdays_profile_id () {	return lockdays_profile_id;	}
	public boolean is_permanent () {	return permanent;	}
	public SecurityAreasKindOfRights get_kind_of_rights () {	return kind_of_rights;	}

	/**
	 * The medium is printed with its own toString, so the output differs by medium class.
	 */
	public String toString ()
	{	return "LocksPermission("+medium+", week_profile:"+week_profile_id
			+", lockdays_profile:"+lockdays_profile_id+", permanent:"+permanent+", "+kind_of_rights+")";
	}
}
