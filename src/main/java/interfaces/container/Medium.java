package interfaces.container;

/**
 * A person's key or code, by ID, name and type.
 */
public class Medium
{
	private final int        id;
	private final String     name;
	private final MediumType type;

	public
	Medium
	(	int        id
	,	String     name
	,	MediumType type
	)
	{	this.id = id; this.name = name; this.type = type;	}

	public int get_id () {	return id;	}
	public String get_name () {	return name;	}
	public MediumType get_type () {	return type;	}

	public String toString () {	return "Medium(id:"+id+", name:"+name+", "+type+")";	}
}
