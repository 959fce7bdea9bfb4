/*
 * Records a code as stored in a mandant: its id, name, code text, shared flag, description and
 * validity window. The values are set once in the constructor and offered only through toString.
 */
package interfaces.container;

import java.util.Date;

/**
 * A code as it is kept in a mandant.
 */
public class AccessCode implements AccessMedium
{
	private final int     id;
	private final String  name;
	private final String  code;
	private final boolean is_shared;
	private final String  description;
	/**
	 * The Date references are kept exactly as passed, so a caller that later changes those objects
	 * also changes this record.
	 */
	private final Date    valid_from;
	private final Date    valid_to;

	public
	AccessCode
	(	int     id
	,	String  name
	,	String  code
	,	boolean is_shared
	,	String  description
	,	Date    valid_from
	,	Date    valid_to
	)
	{	this.id          = id;
		this.name        = name;
		this.code        = code;
		this.is_shared   = is_shared;
		this.description = description;
		this.valid_from  = valid_from;
		this.valid_to    = valid_to;
	}

	public String toString ()
	{	return "AccessCode(id:"+id+", name:"+name+", code:"+code+", shared:"+is_shared
			+", description:"+description+", "+valid_from+" - "+valid_to+")";
	}
}
