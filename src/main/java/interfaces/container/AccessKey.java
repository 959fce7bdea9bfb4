/*
 * Records a key as stored in a mandant: its id, name, medium type, three byte arrays, description
 * and validity window. The values are set once in the constructor and shown only through toString.
 */
package interfaces.container;

import java.util.Arrays;
import java.util.Date;

/**
 * A key as it is kept in a mandant.
 */
public class AccessKey implements AccessMedium
{
	private final int        id;
	private final String     name;
	/**
	 * MediumType uses 2 for a key, and 3 is also a key kind.
	 */
	private final MediumType type;
	/**
	 * The three arrays are stored as given and are not copied, so later writes by the caller show
	 * up here.
	 */
	private final byte []    internal_number;
	private final byte []    random_number;
	private final byte []    answer;
	private final String     description;
	private final Date       valid_from;
	private final Date       valid_to;

	public
	AccessKey
	(	int        id
	,	String     name
	,	MediumType type
	,	byte []    internal_number
	,	byte []    random_number
	,	byte []    answer
	,	String     description
	,	Date       valid_from
	,	Date       valid_to
	)
	{	this.id              = id;
		this.name            = name;
		this.type            = type;
		this.internal_number = internal_number;
		this.random_number   = random_number;
		this.answer          = answer;
		this.description     = description;
		this.valid_from      = valid_from;
		this.valid_to        = valid_to;
	}

	/**
	 * Arrays.toString prints each array's contents, or "null" for a null array.
	 */
	public String toString ()
	{	return "AccessKey(id:"+id+", name:"+name+", "+type+", internal_number:"+Arrays.toString(internal_number)
			+", random_number:"+Arrays.toString(random_number)+", answer:"+Arrays.toString(answer)
			+", description:"+description+", "+valid_from+" - "+valid_to+")";
	}
}
