/*
 * Identifies a personable by its ID together with its PersonableType.
 */
package interfaces.container;

/**
 * A person, by ID and type.
 */
public class PersonableIndex
{
	private final int            ID;
	private final PersonableType type;

	public
	PersonableIndex
	(	int            ID
	,	PersonableType type
	)
	{	this.ID = ID; this.type = type;	}

	public int get_ID () {	return ID;	}

	/**
	 * Equality is not overridden, so compare the type's byte rather than the objects.
	 */
	public PersonableType get_type () {	return type;	}

	public String toString () {	return "PersonableIndex(ID:"+ID+", "+type+")";	}
}
