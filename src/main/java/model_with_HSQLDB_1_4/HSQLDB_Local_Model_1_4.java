package model_with_HSQLDB_1_4;

import exceptions.ModelException;

import interfaces.I_Lock;
import interfaces.container.Lock;
import interfaces.container.Medium;
import interfaces.container.MediumType;
import interfaces.container.PersonSecurityArea_Relation;
import interfaces.container.SecurityAreasKindOfRights;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * HSQLDB model for file format 1.4: one in-process file database per mandant, its path the
 * mandant's name. Mandant_Info holds the creator version "a.b.c.d.e": the engine version that
 * wrote it (a.b.c), the minor number of the model version (d) and the number in the model
 * class's REVISION (e). Mutators commit and set have_changes, or roll back and throw.
 */
public abstract class HSQLDB_Local_Model_1_4
{
	protected DB_Local_Handler dbloha;

	protected int [] mandant_creator_version = new int [5];

	protected boolean have_changes = false;

	/**
	 * True when this model created or restructured the mandant; close_mandant then stores its
	 * creator version.
	 */
	protected boolean isNew = false;


	public
	HSQLDB_Local_Model_1_4 ()
		throws RuntimeException, MalformedURLException, ModelException
	{
		try {	Class.forName ("org.hsqldb.jdbcDriver");	}
		catch (ClassNotFoundException e)
		{	throw new ModelException ("problem_by_loading_database_driver", e);	}
	}


	public abstract String get_model_version ();


	/**
	 * Creates the mandant at the path mandant_name (user sa, empty password) with script. On
	 * failure nothing is left open.
	 */
	protected void _open_new_mandant
		(	String     mandant_name
		,	String []  script
		)
		throws ModelException
	{
		close_mandant ();
		try
		{	dbloha = new DB_Local_Handler ("jdbc:hsqldb:file:"+mandant_name, "sa", "");
			dbloha.runScript (script);
			store_creator_version ();
			isNew = true;
			have_changes = true;
		}
		catch (Exception e)
		{	try {	if (dbloha != null) dbloha.shutdown ();	}
			catch (SQLException ee) {	ee.printStackTrace ();	}
			dbloha = null;
			throw new ModelException ("problem_by_open_new_mandant", e);
		}
	}


	/**
	 * Closes an open mandant, then opens the one at f. Returns 0 when it is open, 1 when there is
	 * no mandant at f, 2 when the login is refused.
	 *
	 * @param file_password not used: HSQLDB 1.8 files carry no password of their own.
	 */
	public int open_mandant
		(	File   f
		,	String username
		,	String password
		,	String file_password
		)
		throws ModelException
	{
		close_mandant ();
		try
		{	dbloha = new DB_Local_Handler
			(	"jdbc:hsqldb:file:"+f.getPath ()+";ifexists=true", username, password
			);
		}
		catch (SQLException e)
		{	// HSQLDB 1.8: -94 the database does not exist, -33 access is denied
			if (e.getErrorCode ()==-94) {	return 1;	}
			if (e.getErrorCode ()==-33) {	return 2;	}
			throw new ModelException ("problem_by_open_mandant", e);
		}

		try
		{	ResultSet rs = dbloha.query ("SELECT Creator_Version FROM Mandant_Info");
			rs.next ();
			mandant_creator_version = parse_version (rs.getString (1));
		}
		catch (Exception e)
		{	close_mandant ();
			throw new ModelException ("problem_by_open_mandant", e);
		}
		isNew = false;
		have_changes = false;
		return 0;
	}


	/**
	 * Stores the creator version if this model created or restructured the mandant, then shuts
	 * the database down. Does nothing when no mandant is open.
	 */
	public void close_mandant () throws ModelException
	{
		if (dbloha == null) return;
		try
		{	if (isNew) {	store_creator_version ();	}
			dbloha.shutdown ();
		}
		catch (Exception e)
		{	throw new ModelException ("problem_by_close_mandant", e);	}
		finally
		{	dbloha = null;
			isNew = false;
		}
	}


	/**
	 * All locks (only_modified false) or those with datas_are_modified, ordered by Bezeichnung,
	 * with their profile counters (0 for a lock without a Schloesser_mit_ZF row).
	 */
	public ArrayList <I_Lock> get_list_of_locks (boolean only_modified)
		throws ModelException
	{
		ArrayList <I_Lock> locks = new ArrayList <I_Lock> ();
		try
		{	ResultSet rs = dbloha.query
			(	"SELECT S.ID, S.Bezeichnung, COALESCE(Z.hat_Wochenprofile, 0), "
			+	"COALESCE(Z.hat_Sperrtagesprofile, 0) "
			+	"FROM Schloss AS S LEFT JOIN Schloesser_mit_ZF AS Z ON S.ID=Z.ID "
			+	(only_modified ? "WHERE S.datas_are_modified=TRUE " : "")
			+	"ORDER BY S.Bezeichnung, S.ID"
			);
			while (rs.next ())
			{	locks.add (new Lock (rs.getInt (1), rs.getString (2), rs.getInt (3), rs.getInt (4)));	}
		}
		catch (Exception e)
		{	throw new ModelException ("problem_by_get_list_of_locks", e);	}
		return locks;
	}


	/**
	 * Deletes the lock group; its memberships and bindings follow by ON DELETE CASCADE.
	 */
	public void delete_lockgroup (int lockgroup_id)
		throws ModelException
	{
		try
		{	dbloha.update ("DELETE FROM Schlossgruppen WHERE ID=?", lockgroup_id);
			dbloha.update ("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	throw rolled_back ("problem_by_lockgroup_deletion", e);	}
	}


	/**
	 * The person's rights in each alarm unit; empty when there are none.
	 */
	public ArrayList <PersonSecurityArea_Relation> get_person_security_areas_relations
		(	int person_id
		)
		throws ModelException
	{
		ArrayList <PersonSecurityArea_Relation> relations
			= new ArrayList <PersonSecurityArea_Relation> ();
		try
		{	ResultSet rs = dbloha.query
			(	"SELECT Person_ID, AE_ID, AlAn_Berechtigungsart "
			+	"FROM Alarm_Anlagen_Berechtigung WHERE Person_ID=?", person_id
			);
			while (rs.next ())
			{	relations.add
				(	new PersonSecurityArea_Relation
					(	rs.getInt (1), rs.getInt (2), new SecurityAreasKindOfRights (rs.getInt (3))
					)
				);
			}
		}
		catch (Exception e)
		{	throw new ModelException ("problem_by_get_person_security_areas_relations", e);	}
		return relations;
	}


	/**
	 * Stores the kind of rights and flags the unit, so its data counts as modified and not loaded.
	 */
	public void update_person_security_area_relation
		(	PersonSecurityArea_Relation relation
		)
		throws ModelException
	{
		try
		{	dbloha.update
			(	"UPDATE Alarm_Anlagen_Berechtigung SET AlAn_Berechtigungsart=? "
			+	"WHERE Person_ID=? AND AE_ID=?"
			,	relation.get_kind_of_rights ().get ()
			,	relation.get_person_id ()
			,	relation.get_security_area_id ()
			);
			dbloha.update
			(	"UPDATE Auswerteeinheit SET datas_are_modified=true, datas_are_loaded=false "
			+	"WHERE ID=?"
			,	relation.get_security_area_id ()
			);
			dbloha.update ("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	throw rolled_back ("problem_by_update_person_security_area_relation", e);	}
	}


	/**
	 * The person's key (type 2) or code (type 4); null when the person has neither.
	 */
	public Medium get_persons_medium (int person_id)
		throws ModelException
	{
		try
		{	ResultSet rs = dbloha.query
			(	"SELECT S.ID, S.Bezeichnung, 2 FROM Schluessel AS S, Person_Schluessel_Zuordnung AS Z "
			+	"WHERE Z.Person_ID=? AND S.ID=Z.Schluessel_ID "
			+	"UNION SELECT C.ID, C.Bezeichnung, 4 FROM Code AS C, Person_Code_Zuordnung AS Z "
			+	"WHERE Z.Person_ID=? AND C.ID=Z.Code_ID"
			,	person_id, person_id
			);
			if (!rs.next ()) {	return null;	}
			return new Medium (rs.getInt (1), rs.getString (2), new MediumType (rs.getInt (3)));
		}
		catch (Exception e)
		{	throw new ModelException ("problem_by_get_persons_medium", e);	}
	}


	/**
	 * Writes the creator version of this model into Mandant_Info and commits.
	 */
	private void store_creator_version () throws Exception
	{
		String model_version = get_model_version ();
		String revision = (String) getClass ().getField ("REVISION").get (null);
		String version
			= dbloha.get_engine_version ()
			+ "." + model_version.substring (model_version.lastIndexOf ('.')+1)
			+ "." + revision.replaceAll ("\\D", "")
		;
		dbloha.update ("DELETE FROM Mandant_Info");
		dbloha.update ("INSERT INTO Mandant_Info VALUES(?)", version);
		dbloha.update ("COMMIT");
		mandant_creator_version = parse_version (version);
	}


	private static int [] parse_version (String version)
	{
		String [] parts = version.split ("\\.");
		int [] numbers = new int [parts.length];
		for (int ii=0; ii<parts.length; ii++) {	numbers [ii] = Integer.parseInt (parts [ii]);	}
		return numbers;
	}


	/**
	 * Rolls back and returns the exception for key; if the ROLLBACK fails, that error is its
	 * cause instead.
	 */
	private ModelException rolled_back
		(	String    key
		,	Exception e
		)
	{
		try {	dbloha.update ("ROLLBACK");	}
		catch (Exception ee) {	return new ModelException (key, ee);	}
		return new ModelException (key, e);
	}
}
