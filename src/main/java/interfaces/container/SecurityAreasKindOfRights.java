package interfaces.container;

/**
 * Kind of a person's rights in a security area: 0 none, 1 arm, 2 disarm, 3 arm and disarm.
 */
public class SecurityAreasKindOfRights
{
	private final int kind;

	public SecurityAreasKindOfRights (int kind) {	this.kind = kind;	}

	public int get () {	return kind;	}

	/**
	 * A key can carry every kind, 0 to 3; a code only 0 and 1. Anything else is false.
	 */
	public static boolean medium_can_have_rigts
	(	AccessMedium medium
	,	int          kind
	)
	{
		if (medium instanceof AccessKey || medium instanceof LoadableKey)
		{	return kind>=0 && kind<=3;	}

		if (medium instanceof AccessCode || medium instanceof LoadableCode)
		{	return kind==0 || kind==1;	}

		return false;
	}

	public String toString () {	return "SecurityAreasKindOfRights:"+kind;	}
}
