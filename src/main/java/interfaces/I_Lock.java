package interfaces;

/**
 * A lock with its profile counters.
 */
public interface I_Lock
{
	public int get_ID ();
	public String get_name ();
	public int get_amount_weekprofiles ();
	public int get_amount_lockdayprofiles ();
}
