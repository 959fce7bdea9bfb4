package interfaces;

/**
 * A lock group with the values derived from its member locks.
 */
public interface I_LockGroup
{
	public int get_ID ();
	public String get_name ();
	public int get_amount_free_memory ();
	public void set_amount_free_memory (int amount_free_memory);
	public boolean isEMAcompatible ();
	public void set_isEMAcompatible (boolean isEMAcompatible);
	public boolean has_timefunktions ();
	public void set_has_timefunktions (boolean has_timefunktions);
}
