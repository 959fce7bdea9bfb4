package exceptions;

/**
 * Error of a model. The message is a key (e.g. "not_implemented"); the cause may be null.
 */
public class ModelException extends Exception
{
	public
	ModelException
	(	String    message_key
	,	Exception cause
	)
	{	super (message_key, cause);	}
}
