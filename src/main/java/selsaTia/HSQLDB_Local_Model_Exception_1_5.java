package selsaTia;

import exceptions.ModelException;

/**
 * Error of HSQLDB_Local_Model_1_5, with a message key and the cause.
 */
public class HSQLDB_Local_Model_Exception_1_5 extends ModelException
{
	public
	HSQLDB_Local_Model_Exception_1_5
	(	String    message_key
	,	Exception cause
	)
	{	super (message_key, cause);	}
}
