/*
 * Declares the calls a model for file format 1.5 offers, from opening a mandant to reading and
 * changing locks, lock groups, persons, media and profiles. Bindings between persons and locks can
 * be read from either side: a PersonableIndex yields I_Personable_Lockable_Permission entries,
 * while a LockableIndex or a lock or lock group ID yields Lockable_Personable_Permission entries
 * or their subclass Lock_Persons_Permission. Every call except get_model_version and
 * get_locks_to_reload_with_data can throw ModelException, whose message is a key such as
 * "not_implemented".
 */
package interfaces;

import exceptions.ModelException;

import interfaces.container.LockDaysDate;
import interfaces.container.Lock_Persons_Permission;
import interfaces.container.LockableIndex;
import interfaces.container.Lockable_Personable_Permission;
import interfaces.container.Medium;
import interfaces.container.Person_Lock_Permission;
import interfaces.container.PersonableIndex;
import interfaces.container.PersonableType;
import interfaces.container.WeekProfileTimeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The calls of a model for file format 1.5.
 */
public interface Modelable_1_5
{
	/**
	 * The HSQLDB 1.4 model takes the part of its own version string after the last dot as the
	 * minor number of the creator version it stores.
	 */
	public String get_model_version ();

	public void open_new_mandant (String mandant_name) throws ModelException;

	/**
	 * The result is a status code rather than a boolean. In the HSQLDB 1.4 model's method of the
	 * same signature, 0 means the mandant is open, 1 means no mandant exists and 2 means the login
	 * was refused.
	 */
	public int open_mandant (File f, String username, String password, String file_password)
		throws ModelException;

	public ArrayList <String> get_locks_to_reload_with_data ();

	/**
	 * This is the person-side view: each entry carries the lockable's ID, type and name.
	 */
	public ArrayList <I_Personable_Lockable_Permission>
	get_personable_lockables_permissions (PersonableIndex i) throws ModelException;

	/**
	 * This is the lockable-side view of the same bindings: each entry carries the personable's
	 * type byte and ID instead.
	 */
	public ArrayList <Lockable_Personable_Permission>
	get_lockable_personables_permissions (LockableIndex i) throws ModelException;

	public ArrayList <Lock_Persons_Permission>
	get_lock_persons_permissions (int lock_id) throws ModelException;

	/**
	 * This returns the same element type as the lock query, so callers can treat locks and lock
	 * groups alike.
	 */
	public ArrayList <Lock_Persons_Permission>
	get_lockgroup_persons_permissions (int lockgroup_id) throws ModelException;

	/**
	 * Person_Lock_Permission declares no members, so the permission argument of this call and the
	 * next two carries no data.
	 */
	public void insert_person_lock_permission (int person_ID, Person_Lock_Permission permission)
		throws ModelException;

	public void update_person_lock_permission (Person_Lock_Permission permission)
		throws ModelException;

	public void delete_person_lock_permission (Person_Lock_Permission permission)
		throws ModelException;

	/**
	 * Inserting needs the full PersonableIndex (ID and type) to name the owner. Update and delete
	 * take only the type, because the permission itself carries its id and lockable.
	 */
	public void insert_personable_lockable_permission
	(PersonableIndex i, I_Personable_Lockable_Permission permission) throws ModelException;

	public void update_personable_lockable_permission
	(PersonableType t, I_Personable_Lockable_Permission permission) throws ModelException;

	public void delete_personable_lockable_permission
	(PersonableType t, I_Personable_Lockable_Permission permission) throws ModelException;

	/**
	 * The raw ArrayList here and in the next three calls leaves the element type unstated, so
	 * callers must cast the entries.
	 */
	public ArrayList get_permissions_for_lock (int lock_id) throws ModelException;

	public ArrayList get_weekprofiles_for_lock (int lock_id) throws ModelException;

	public ArrayList get_yearprofiles_for_lock (int lock_id) throws ModelException;

	public ArrayList get_persons_ids_for_lock (int lock_id) throws ModelException;

	public int get_amount_active_bonds_for_lock (int lock_id) throws ModelException;

	public I_LockGroup get_lockgroup (int lockgroup_id) throws ModelException;

	public ArrayList get_list_of_lockgroups (int major_group_id) throws ModelException;

	public ArrayList <Integer> get_list_of_locks_for_group (int group_id) throws ModelException;

	public ArrayList <Integer> get_groups_where_the_lock_is_member (int lock_id)
		throws ModelException;

	/**
	 * Call this before add_member_to_lockgroup to learn whether the lock may join the group.
	 */
	public boolean check_add_member_to_lockgroup_precondition (int lockgroup_id, int lock_id)
		throws ModelException;

	public void add_member_to_lockgroup (int lockgroup_id, int lock_id) throws ModelException;

	public void delete_member_from_lockgroup (int lockgroup_id, int lock_id) throws ModelException;

	public void delete_lockgroup (int lockgroup_id) throws ModelException;

	public void assign_medium_to_person (Medium medium, int person_id) throws ModelException;

	public void revoke_persons_medium (int person_id) throws ModelException;

	/**
	 * Deactivating records a date and keeps the key, unlike delete_key.
	 */
	public void key_set_deactivated (int key_id, Date deactivated_on) throws ModelException;

	public void code_set_deactivated (int code_id, Date deactivated_on) throws ModelException;

	public void delete_key (int key_id) throws ModelException;

	public void delete_code (int code_id) throws ModelException;

	public void delete_person (int person_id) throws ModelException;

	/**
	 * The time map holds seven days, each with two windows of a from and a to time; unset times
	 * are null.
	 */
	public void set_timemap_for_weekprofile (int weekprofile_id, WeekProfileTimeMap timemap)
		throws ModelException;

	public void delete_weekprofile (int weekprofile_id) throws ModelException;

	/**
	 * Dates are inserted under a profile ID but updated and deleted through their own date ID.
	 */
	public void insert_lockdaysprofiles_date (int lockdays_profile_id, LockDaysDate date)
		throws ModelException;

	public void update_lockdaysprofiles_date (LockDaysDate date) throws ModelException;

	public void delete_lockdaysprofiles_date (int date_id) throws ModelException;

	public void delete_lockdaysprofile (int lockdays_profile_id) throws ModelException;
}
