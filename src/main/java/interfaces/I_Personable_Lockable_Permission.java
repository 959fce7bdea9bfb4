package interfaces;

import interfaces.container.LockableType;

/**
 * A personable's binding to one lock or lock group, with its profiles and flags.
 */
public interface I_Personable_Lockable_Permission
{
	public int get_id ();
	public int get_lockable_id ();
	public LockableType get_lockable_type ();
	public String get_lockable_name ();
	public boolean have_timeFunctions ();
	public int get_week_profile_id ();
	public int get_lockdays_profile_id ();
	public boolean is_EMA_compatible ();
	public void set_EMA_compatible (boolean is_EMA_compatible);
	public boolean is_permanentable ();
	public boolean is_permanennt ();
	public boolean is_new ();
}
