/*
 * Relates one person to one security area with a kind of rights. The person and area are fixed;
 * only the kind can change.
 */
package interfaces.container;

/**
 * A person's rights in one security area (an alarm unit).
 */
public class PersonSecurityArea_Relation
{
	private final int                 person_id;
	private final int                 security_area_id;
	/**
	 * This field is not final, so a relation read from the model can be edited and passed back.
	 */
	private SecurityAreasKindOfRights kind_of_rights;

	public
	PersonSecurityArea_Relation
	(	int                       person_id
	,	int                       security_area_id
	,	SecurityAreasKindOfRights kind_of_rights
	)
	{	this.person_id        = person_id;
		this.security_area_id = security_area_id;
		this.kind_of_rights   = kind_of_rights;
	}

	public int get_person_id () {	return person_id;	}
	public int get_security_area_id () {	return security_area_id;	}
	public SecurityAreasKindOfRights get_kind_of_rights () {	return kind_of_rights;	}
	/**
	 * The HSQLDB 1.4 model's update writes only this kind, matching the row by person_id and
	 * security_area_id, and marks that unit as modified and not loaded.
	 */
	public void set_kind_of_rights (SecurityAreasKindOfRights kind_of_rights) {	this.kind_of_rights = kind_of_rights;	}

	public String toString ()
	{	return "PersonSecurityArea_Relation(person:"+person_id+", area:"+security_area_id+", "+kind_of_rights+")";	}
}
