/*
 * Holds a code in the form loaded into a lock. It has no id, name or dates, only the code text,
 * the shared flag and a deactivation flag.
 */
package interfaces.container;

/**
 * A code as it is loaded into a lock.
 */
public class LoadableCode implements AccessMedium
{
	private final String  code;
	private final boolean is_shared;
	/**
	 * SecurityAreasKindOfRights.medium_can_have_rigts allows only kinds 0 and 1 for this type.
	 */
	private final boolean deactivated;

	public
	LoadableCode
	(	String  code
	,	boolean is_shared
	,	boolean deactivated
	)
	{	this.code = code; this.is_shared = is_shared; this.deactivated = deactivated;	}

	public String get_code () {	return code;	}
	public boolean is_shared () {	return is_shared;	}
	public boolean is_deactivated () {	return deactivated;	}

	public String toString ()
	{	return "LoadableCode(code:"+code+", shared:"+is_shared+", deactivated:"+deactivated+")";	}
}
