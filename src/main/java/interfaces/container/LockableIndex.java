package interfaces.container;

/**
 * A lock or a lock group, by ID and type.
 */
public class LockableIndex
{
	private final int          ID;
	private final LockableType type;

	public
	LockableIndex
	(	int          ID
	,	LockableType type
	)
	{	this.ID = ID; this.type = type;	}

	public int get_ID () {	return ID;	}

	public LockableType get_type () {	return type;	}

	public String toString () {	return "LockableIndex(ID:"+ID+", "+type+")";	}
}
