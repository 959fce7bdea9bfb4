/*
 * Stores and edits access rights for one opened database: bindings of persons to single locks or
 * lock groups with optional week and lock-day profiles, person media (keys and codes), lock-group
 * membership and profile data. Most writes build SQL text, run it through the dbloha handle, then
 * COMMIT, or ROLLBACK and rethrow wrapped in HSQLDB_Local_Model_Exception_1_5. Locks reached by a
 * change get datas_are_modified=true and datas_are_loaded=false. Their stored counters are
 * recomputed by update_lock_bindings_counter, update_wp_counter and update_yp_counter, which never
 * commit and so join the caller's transaction. Opening a database may restructure tables or repair
 * those counters first.
 */
package selsaTia;

import exceptions.ModelException;

import interfaces.I_Lock;
import interfaces.I_LockGroup;
import interfaces.I_Personable_Lockable_Permission;
import interfaces.Modelable_1_5;
import interfaces.container.AccessCode;
import interfaces.container.AccessKey;
import interfaces.container.AccessMedium;
import interfaces.container.LoadableCode;
import interfaces.container.LoadableKey;
import interfaces.container.LockDaysDate;
import interfaces.container.LockGroup;
import interfaces.container.Lock_Persons_Permission;
import interfaces.container.LockableIndex;
import interfaces.container.LockableType;
import interfaces.container.Lockable_Personable_Permission;
import interfaces.container.LocksPermission;
import interfaces.container.Medium;
import interfaces.container.PersonSecurityArea_Relation;
import interfaces.container.Person_Lock_Permission;
import interfaces.container.PersonableIndex;
import interfaces.container.PersonableType;
import interfaces.container.Personable_Lockable_Permission;
import interfaces.container.SecurityAreasKindOfRights;
import interfaces.container.Time_;
import interfaces.container.WeekProfileTimeMap;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import model_with_HSQLDB_1_4.HSQLDB_Local_Model_1_4;

/**
 * Extends the 1.4 model and replaces its permission, lock-group, medium and profile operations
 * with versions that also keep per-lock counters and change flags current. After each successful
 * write, have_changes is set to true. Group bindings are stored apart from direct lock bindings,
 * and both kinds carry their own week and lock-day profile tables.
 */
public class HSQLDB_Local_Model_1_5
	extends HSQLDB_Local_Model_1_4
	implements Modelable_1_5, Script_new_Mandant_1_5
{

	public static final String ID
		= "$Id: HSQLDB_Local_Model_1_5.java 284 2013-02-05 19:52:50Z devuser $";

	public static final String HEAD_URL
		= "$HeadURL: file:///home/devuser/shared/T4-2/devuser/SVN_Repository/SVN_1_4/SKM/trunk/NBP/SKM/src/de/example/SKM/lib/selsaTia/selsaTia/HSQLDB_Local_Model_1_5.java $";

	public static final String REVISION
		= "$Rev: 284 $";

	/**
	 * When true, several read methods print their result lists and a few writes print their SQL to
	 * standard output. The field is public, static and not final, so setting it affects every
	 * instance at once.
	 */
	public static boolean _DEBUG_ = false;


	/**
	 * Only delegates to the 1.4 constructor. The field initializer of locks_to_reload_with_data
	 * runs after super() returns, so the list exists before any method of this class is called.
	 */
	public
	HSQLDB_Local_Model_1_5 ()
		throws RuntimeException, MalformedURLException, ModelException
	{	super();
	}


	/**
	 * Reports the constant VERSION declared near the end of the class, which is "1.5".
	 */
	public String get_model_version () {	return VERSION; }


	/**
	 * Creates a new mandant by passing the name and the script constant SCR_NEW_MANDANT_1_5 to
	 * _open_new_mandant, so new databases start with the 1.5 table layout.
	 */
	public void open_new_mandant
		(	String mandant_name
		)
		throws ModelException
	{	_open_new_mandant (mandant_name, SCR_NEW_MANDANT_1_5);	}

	public int open_mandant
		(	File   f
		,	String username
		,	String password
		,	String file_password
		)
		throws ModelException
	{
		// The inherited open does the actual work. Only a return value of 0 lets the upgrade
		// checks below run; any other value is handed back to the caller unchanged.
		int ret_val = super.open_mandant
		(	f, username, password, file_password
		);

		// Reset on every open, so lock names collected for an earlier mandant never show up for
		// this one. repair_bindings_and_time_profiles_counter is the only method here that adds to
		// it.
		locks_to_reload_with_data = new ArrayList<String> ();

		if (ret_val == 0)
		{
			// Element 3 below 5 selects the full restructuring, and only otherwise does element 4
			// below 220 select the counter repair. For example, a version array with 4 at index 3
			// is restructured whatever index 4 holds, one with 5 and 219 is repaired, and one with
			// 5 and 220 is left alone.
			if (mandant_creator_version [3]<5)
			{	restruct_DB_from_1_2_to_1_5 ();	}

			else
			if (mandant_creator_version [4]<220)
			{	repair_bindings_and_time_profiles_counter ();	}
		}
		return ret_val;
	}


	/**
	 * Runs SCR_RESTRUCT_DB_FROM_1_2_to_1_5, which drops and recreates the six lock-group profile
	 * tables, so any rows those tables held are gone afterwards. It is called from open_mandant
	 * when the version check selects it.
	 */
	protected
	void restruct_DB_from_1_2_to_1_5 () throws ModelException
	{
		try
		{
			dbloha.runScript
				(SCR_RESTRUCT_DB_FROM_1_2_to_1_5);
		}
		catch (Exception ex2)
		{
			// If the ROLLBACK itself fails, its exception is thrown at once, and neither
			// close_mandant nor the rethrow of the script failure below is reached.
			try{dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
					new HSQLDB_Local_Model_Exception_1_5
					(	"problem_by_restruct_db_from_1_2_to_1_5", ee
					)
				;
			}
			// The mandant is closed before the script failure is rethrown, so the caller does not
			// keep working on a database whose script stopped partway.
			close_mandant();
			throw
				new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_restruct_db_from_1_2_to_1_5", ex2
				)
			;
		}

		// Both flags are set only after the script ran without an exception.
		have_changes = true;
		isNew = true;
	}


	/**
	 * Only personable type 1 is supported. Lock groups come first, sorted by Name, then single
	 * locks sorted by Bezeichnung. A query error drops the views, then is thrown.
	 */
	public ArrayList<I_Personable_Lockable_Permission>
	get_personable_lockables_permissions
	(	PersonableIndex i
	)
		throws ModelException
	{
		if (i.get_type().get_type()!=1)
		{	throw new ModelException("not_implemented", null);	}

		ArrayList<I_Personable_Lockable_Permission> lockables_permissions
			= new ArrayList<I_Personable_Lockable_Permission> ()
		;

		// The person id is pasted into the SQL text of both the view and the queries below, so
		// they are rebuilt on every call.
		int person_id = i.get_ID();

		// The view yields one row for this person. permanentable is TRUE when the person has at
		// least one row in Person_Schluessel_Zuordnung and FALSE otherwise. For example, person 7
		// holding a key gives (7, TRUE), and without a key it gives (7, FALSE).
		String view_PhPM
		= new StringBuilder
		  ("CREATE VIEW Person_hat_Permanentable_Medium AS ")
		  .append("SELECT P.ID, CASE COALESCE(Q.ID, 0) WHEN 0 ")
		  .append("THEN FALSE ELSE TRUE END AS permanentable ")
		  .append("FROM Person AS P LEFT JOIN ")
		  .append("(SELECT P.ID ")
		  .append("FROM Person AS P LEFT JOIN Person_Schluessel_Zuordnung ")
		  .append("AS K ON P.ID=K.Person_ID ")
		  .append("WHERE K.Person_ID IS NOT NULL ")
		  .append("AND P.ID=").append(person_id).append(") AS Q ")
		  .append("ON P.ID=Q.ID ")
		  .append("WHERE P.ID=").append(person_id)
		  .toString()
		;

		// Prefix only: the group id is appended per row in the loop below. COUNT always returns
		// one row, and a group with no compatible member lock yields 0.
		String LG_is_EMA_compatibel
		= "SELECT COUNT(Schloss_ID) FROM Schlossgruppe "+
		  "WHERE Schloss_ID IN "+
		  "(SELECT ID FROM Schloss WHERE ist_EMA_kompatibel=true) "+
		  "AND SchlossGr_ID="
		;

		// Group bindings of the person, with eight columns and no EMA column. The left joins leave
		// profile ids NULL when no profile row exists, and getInt turns such a NULL into 0, which
		// the rest of the code treats as "no profile".
		String query_str1
		= new StringBuilder
			("SELECT Z.ID, Z.SchlossGr_ID, S.Name, ZF.hat_ZF, ")
			.append("W.Wochenprofil_ID, T.Sperrtagesprofil_ID, PM.Permanentable, Z.Permanent ")
			.append("FROM Person_Schlossgruppen_Zuordnung AS Z")

			.append(", Schlossgruppen AS S ")

			.append("LEFT JOIN SchlossGr_hat_ZF AS ZF ")
			.append	("ON Z.SchlossGr_ID=ZF.ID ")

			.append("LEFT JOIN Person_Schlossgruppen_Wochenprofil AS W ")
			.append("ON W.Person_SGZ_ID=Z.ID ")
			.append("LEFT JOIN Person_Schlossgruppen_Sperrtagesprofil AS T ")
			.append("ON T.Person_SGZ_ID=Z.ID ")


			.append("LEFT JOIN Person_hat_Permanentable_Medium AS PM ")
			.append("ON Z.Person_ID=PM.ID ")

			.append("WHERE Z.Person_ID=").append(person_id).append(" ")
			.append("AND S.ID=Z.SchlossGr_ID ")
			.append("ORDER BY S.Name")
			.toString()
		;

		// Direct lock bindings of the person. hat_ZF is computed inline as TRUE when the lock has
		// a Schloesser_mit_ZF row, and ist_EMA_kompatibel comes straight from Schloss, giving nine
		// columns.
		String query_str2
		= new StringBuilder
			("SELECT Z.ID, Z.Schloss_ID, S.Bezeichnung, ZF.hat_ZF, ")
			.append("W.Wochenprofil_ID, T.Sperrtagesprofil_ID, S.ist_EMA_kompatibel, PM.Permanentable, Z.Permanent ")
			.append("FROM Person_Schloss_Zuordnung AS Z, Schloss AS S ")

			.append("LEFT JOIN (SELECT S.ID, CASE COALESCE(SZF.ID, 0) ")
			.append("WHEN 0 THEN FALSE ELSE TRUE END AS hat_ZF ")
			.append("FROM Schloss AS S LEFT JOIN Schloesser_mit_ZF AS SZF ")
			.append	("ON S.ID=SZF.ID) AS ZF ")
			.append	("ON Z.Schloss_ID=ZF.ID ")

			.append("LEFT JOIN Person_Schloss_Wochenprofil AS W ")
			.append("ON W.Person_Schloss_ID=Z.ID ")
			.append("LEFT JOIN Person_Schloss_Sperrtagesprofil AS T ")
			.append("ON T.Person_Schloss_ID=Z.ID ")

			.append("LEFT JOIN Person_hat_Permanentable_Medium AS PM ")
			.append("ON Z.Person_ID=PM.ID ")

			.append("WHERE Z.Person_ID=").append(person_id).append(" ")
			.append("AND S.ID=Z.Schloss_ID ")
			.append("ORDER BY S.Bezeichnung")
			.toString()
		;

		// The names fit the nine columns of query_str2. query_str1 has no EMA column, so its
		// columns 7 and 8 hold Permanentable and Permanent, and the group loop reads them through
		// IS_EMA_CMPT and PERMANENTABLE. Those values still land in the 8th and 9th constructor
		// arguments, the same positions the lock loop fills.
		int ID_ = 1, LOCKABLE_ID = 2, LOCKABLE_NAME = 3,
			HAVE_TF = 4, WP_ID = 5, LP_ID = 6, IS_EMA_CMPT = 7,
			PERMANENTABLE = 8, PERMANENT = 9
		;

		try
		{
			// This view gives each group hat_ZF TRUE when at least one member lock has a row in
			// Schloesser_mit_ZF. For example, a group of locks 3 and 4 where only lock 4 has such
			// a row gets TRUE. query_str1 joins it by group id.
			String SchlossGr_hat_ZF
			= new StringBuilder
				("CREATE VIEW SchlossGr_hat_ZF AS ")
				.append("SELECT X.ID, ")
				.append("CASE COALESCE(M.SchlossGr_ID, 0) ")
				.append("WHEN 0 THEN FALSE ELSE TRUE END AS hat_ZF ")
				.append("FROM Schlossgruppen AS X LEFT JOIN ")
				.append("(SELECT DISTINCT SchlossGr_ID ")
				.append("FROM Schlossgruppe ")
				.append("WHERE Schloss_ID IN")
				.append("(SELECT ID FROM Schloesser_mit_ZF)) ")
				.append("AS M ON X.ID=M.SchlossGr_ID")
				.toString()
			;

			// temporary views for the queries below, dropped again afterwards
			dbloha.update (SchlossGr_hat_ZF);
			// Both views must exist before query_str1 and query_str2 run, because both queries
			// join them by name. If a view with one of these names already exists, CREATE VIEW
			// fails and the catch below drops both views before throwing.
			dbloha.update (view_PhPM);

			ResultSet rs = dbloha.query(query_str1);
			I_Personable_Lockable_Permission permission;
			ResultSet rs2;
			while(rs.next())
			{
				// Lockable type byte 2 marks a group; the insert, update and delete dispatchers
				// below send type 2 to the lock-group variants. The seventh argument is a fixed
				// true that set_EMA_compatible replaces just below when the count query returns
				// its row.
				permission =
				new Personable_Lockable_Permission
				(	rs.getInt(ID_),

					new LockableIndex
					(	rs.getInt(LOCKABLE_ID),
						LockableType.getInstance
						((byte) 2)
					),

					rs.getString(LOCKABLE_NAME),
					rs.getBoolean(HAVE_TF), rs.getInt(WP_ID),
					rs.getInt(LP_ID), true,
					rs.getBoolean(IS_EMA_CMPT),
					rs.getBoolean(PERMANENTABLE),
					false
				);

				// One count query per group row. The group counts as EMA compatible as soon as one
				// member lock is: with counts 0 and 2 for two groups, the first becomes false and
				// the second true.
				rs2 = dbloha.query
				(	LG_is_EMA_compatibel+
					permission.get_lockable_id()
				);

				if(rs2.next())
				{	permission.set_EMA_compatible
					(rs2.getInt(1)>0);
				}

				lockables_permissions.add(permission);
			}

			// Lock rows are appended only after every group row, so groups always precede single
			// locks in the returned list.
			rs = dbloha.query(query_str2);
			while(rs.next())
			{
				// Lockable type byte 1 marks a single lock. Unlike groups, the EMA flag comes
				// straight from the lock row and needs no second query.
				lockables_permissions.add
				(	new Personable_Lockable_Permission
					(	rs.getInt(ID_),

						new LockableIndex
						(	rs.getInt(LOCKABLE_ID),
							LockableType.getInstance
							((byte) 1)
						),

						rs.getString(LOCKABLE_NAME),
						rs.getBoolean(HAVE_TF), rs.getInt(WP_ID),
						rs.getInt(LP_ID), rs.getBoolean(IS_EMA_CMPT),
						rs.getBoolean(PERMANENTABLE),
						rs.getBoolean(PERMANENT),
						false
					)
				);
			}

			// The views are dropped on success too, so the next call can create them again under
			// the same names.
			dbloha.update ("DROP VIEW Person_hat_Permanentable_Medium IF EXISTS");
			dbloha.update ("DROP VIEW SchlossGr_hat_ZF IF EXISTS");
			// The COMMIT follows the view DDL, so no open transaction is left behind by this read.
			dbloha.update ("COMMIT");
		}
		catch (Exception e)
		{	try
			{	dbloha.update ("DROP VIEW Person_hat_Permanentable_Medium IF EXISTS");
				// The cleanup mirrors the success path. A failure here is only printed, so the
				// original query failure e is still the one that gets thrown.
				dbloha.update ("DROP VIEW SchlossGr_hat_ZF IF EXISTS");
				dbloha.update ("COMMIT");
			}
			catch (Exception ee)
			{	ee.printStackTrace();
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_get_personable_lockables_permissions", e);
		}

		if (_DEBUG_)
		{
			for (I_Personable_Lockable_Permission permission_:lockables_permissions)
			{	System.out.println(permission_);
			}
			System.out.println("############");
		}

		return lockables_permissions;
	}


	public ArrayList get_permissions_for_lock (int lock_id)
		throws ModelException
	{
		// Checked only when the JVM runs with assertions enabled. Without them, a non-positive id
		// simply yields queries that match nothing.
		assert (lock_id > 0);

		ArrayList permissions = new ArrayList();

		// Keys of persons with a direct binding to the lock. Each key row carries the week profile
		// (C), lock-day profile (E) and Permanent flag (F) of its person's direct binding, a
		// Deactivated flag from Person_Schluessel_Sperre (G) and the alarm-right kind from the
		// units tied to this lock (J).
		String query_str_for_keys
		= new StringBuilder
		  ("SELECT S.Interne_Nummer, S.Zufallszahl, S.Antwort_auf_ZufZahl, ")
		  .append("C.Wochenprofil_ID, E.Sperrtagesprofil_ID, F.Permanent, ")
		  .append("CASE COALESCE(G.Schluessel_ID, 0) WHEN 0 THEN FALSE ELSE TRUE END AS Deactivated, J.AlAn_Berechtigungsart ")
		  .append("FROM Schluessel AS S ")

		  .append("LEFT JOIN (SELECT W.Wochenprofil_ID, B.Schluessel_ID ")
		  .append("FROM Person_Schloss_Wochenprofil AS W LEFT JOIN ")
		  .append("(SELECT ID, PSZ.Schluessel_ID FROM Person_Schloss_Zuordnung ")
		  .append("LEFT JOIN(SELECT Person_ID, Schluessel_ID FROM Person_Schluessel_Zuordnung) AS PSZ ")
		  .append("ON PSZ.Person_ID=Person_Schloss_Zuordnung.Person_ID ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(" ")
		  .append("AND PSZ.Person_ID IS NOT NULL) AS B ")
		  .append("ON W.Person_Schloss_ID=B.ID ")
		  .append("WHERE  B.ID IS NOT NULL) AS C ")
		  .append("ON S.ID=C.Schluessel_ID ")

		  .append("LEFT JOIN (SELECT Y.Sperrtagesprofil_ID, D.Schluessel_ID ")
		  .append("FROM Person_Schloss_Sperrtagesprofil AS Y ")
		  .append("LEFT JOIN (SELECT ID, PSZ.Schluessel_ID ")
		  .append("FROM Person_Schloss_Zuordnung ")
		  .append("LEFT JOIN(SELECT Person_ID, Schluessel_ID ")
		  .append("FROM Person_Schluessel_Zuordnung) AS PSZ ")
		  .append("ON PSZ.Person_ID=Person_Schloss_Zuordnung.Person_ID ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(" ")
		  .append("AND PSZ.Person_ID IS NOT NULL) AS D ")
		  .append("ON Y.Person_Schloss_ID=D.ID ")
		  .append("WHERE  D.ID IS NOT NULL) AS E ")
		  .append("ON S.ID=E.Schluessel_ID ")

		  .append("LEFT JOIN (SELECT Permanent, PSZ.Schluessel_ID ")
		  .append("FROM Person_Schloss_Zuordnung ")
		  .append("LEFT JOIN(SELECT Person_ID, Schluessel_ID ")
		  .append("FROM Person_Schluessel_Zuordnung) AS PSZ ")
		  .append("ON PSZ.Person_ID=Person_Schloss_Zuordnung.Person_ID ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(" ")
		  .append("AND PSZ.Person_ID IS NOT NULL) AS F ")
		  .append("ON S.ID=F.Schluessel_ID ")

		  .append("LEFT JOIN (SELECT Schluessel_ID ")
		  .append("FROM Person_Schluessel_Sperre) AS G ")
		  .append("ON S.ID=G.Schluessel_ID ")

		  .append("LEFT JOIN (SELECT H.Schluessel_ID, AAB.AlAn_Berechtigungsart ")
		  .append("FROM Person_Schluessel_Zuordnung AS H ")
		  .append("LEFT JOIN (SELECT Person_ID, AlAn_Berechtigungsart ")
		  .append("FROM Alarm_Anlagen_Berechtigung ")
		  .append("WHERE AE_ID IN(SELECT AE_ID ")
		  .append("FROM Schloss_AE_Zuordnung ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(")) AS AAB ")
		  .append("ON H.Person_ID=AAB.Person_ID ")
		  .append("WHERE Person_ID IN (SELECT Person_ID ")
		  .append("FROM Person_Schloss_Zuordnung ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(")) AS J ")
		  .append("ON S.ID=J.Schluessel_ID ")

		  .append("WHERE S.ID IN (SELECT Schluessel_ID ")
		  .append("FROM Person_Schluessel_Zuordnung ")
		  .append("WHERE Person_ID IN (SELECT Person_ID ")
		  .append("FROM Person_Schloss_Zuordnung ")
		  .append("WHERE Schloss_ID=").append(lock_id).append("))")
		  .toString()
		;

		// Same shape as the key query above, but reached through lock groups that contain the
		// lock. The final NOT IN drops persons who also have a direct binding, so a person bound
		// both ways contributes their key only once, through the direct query.
		String query_str_for_keys_sgr
		= new StringBuilder
		  ("SELECT S.Interne_Nummer, S.Zufallszahl, S.Antwort_auf_ZufZahl, ")
		  .append("C.Wochenprofil_ID, E.Sperrtagesprofil_ID, F.Permanent, ")
		  .append("CASE COALESCE(G.Schluessel_ID, 0) WHEN 0 THEN FALSE ELSE TRUE END AS Deactivated, J.AlAn_Berechtigungsart ")
		  .append("FROM Schluessel AS S ")

		  .append("LEFT JOIN (SELECT W.Wochenprofil_ID, B.Schluessel_ID ")
		  .append("FROM Person_Schlossgruppen_Wochenprofil AS W LEFT JOIN ")
		  .append("(SELECT ID, PSZ.Schluessel_ID FROM Person_Schlossgruppen_Zuordnung ")
		  .append("LEFT JOIN(SELECT Person_ID, Schluessel_ID FROM Person_Schluessel_Zuordnung) AS PSZ ")
		  .append("ON PSZ.Person_ID=Person_Schlossgruppen_Zuordnung.Person_ID ")
		  .append("WHERE SchlossGr_ID IN ")
		  .append("(SELECT SchlossGr_ID FROM Schlossgruppe ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(") AND PSZ.Person_ID IS NOT NULL) AS B ")
		  .append("ON W.Person_SGZ_ID=B.ID ")
		  .append("WHERE  B.ID IS NOT NULL) AS C ")
		  .append("ON S.ID=C.Schluessel_ID ")

		  .append("LEFT JOIN (SELECT Y.Sperrtagesprofil_ID, D.Schluessel_ID ")
		  .append("FROM Person_Schlossgruppen_Sperrtagesprofil AS Y ")
		  .append("LEFT JOIN (SELECT ID, PSZ.Schluessel_ID ")
		  .append("FROM Person_Schlossgruppen_Zuordnung ")
		  .append("LEFT JOIN(SELECT Person_ID, Schluessel_ID ")
		  .append("FROM Person_Schluessel_Zuordnung) AS PSZ ")
		  .append("ON PSZ.Person_ID=Person_Schlossgruppen_Zuordnung.Person_ID ")
		  .append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID ")
		  .append("FROM Schlossgruppe ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(") AND PSZ.Person_ID IS NOT NULL) AS D ")
		  .append("ON Y.Person_SGZ_ID=D.ID ")
		  .append("WHERE  D.ID IS NOT NULL) AS E ")
		  .append("ON S.ID=E.Schluessel_ID ")

		  .append("LEFT JOIN (SELECT Permanent, PSZ.Schluessel_ID ")
		  .append("FROM Person_Schlossgruppen_Zuordnung ")
		  .append("LEFT JOIN(SELECT Person_ID, Schluessel_ID ")
		  .append("FROM Person_Schluessel_Zuordnung) AS PSZ ")
		  .append("ON PSZ.Person_ID=Person_Schlossgruppen_Zuordnung.Person_ID ")
		  .append("WHERE SchlossGr_ID IN ")
		  .append("(SELECT SchlossGr_ID FROM Schlossgruppe ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(") ")
		  .append("AND PSZ.Person_ID IS NOT NULL) AS F ")
		  .append("ON S.ID=F.Schluessel_ID ")

		  .append("LEFT JOIN (SELECT Schluessel_ID ")
		  .append("FROM Person_Schluessel_Sperre) AS G ")
		  .append("ON S.ID=G.Schluessel_ID ")

		  .append("LEFT JOIN (SELECT H.Schluessel_ID, AAB.AlAn_Berechtigungsart ")
		  .append("FROM Person_Schluessel_Zuordnung AS H ")
		  .append("LEFT JOIN (SELECT Person_ID, AlAn_Berechtigungsart ")
		  .append("FROM Alarm_Anlagen_Berechtigung ")
		  .append("WHERE AE_ID IN(SELECT AE_ID ")
		  .append("FROM Schloss_AE_Zuordnung ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(")) AS AAB ")
		  .append("ON H.Person_ID=AAB.Person_ID ")
		  .append("WHERE Person_ID IN (SELECT Person_ID ")
		  .append("FROM Person_Schlossgruppen_Zuordnung ")
		  .append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID FROM Schlossgruppe ")
		  .append("WHERE Schloss_ID=").append(lock_id).append("))) AS J ")
		  .append("ON S.ID=J.Schluessel_ID ")

		  .append("WHERE S.ID IN (SELECT Schluessel_ID ")
		  .append("FROM Person_Schluessel_Zuordnung ")
		  .append("WHERE Person_ID IN (SELECT Person_ID ")
		  .append("FROM Person_Schlossgruppen_Zuordnung ")
		  .append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID FROM Schlossgruppe ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(")) ")
		  .append("AND Person_ID NOT IN (SELECT Person_ID ")
		  .append("FROM Person_Schloss_Zuordnung ")
		  .append("WHERE Schloss_ID=").append(lock_id).append("))")
		  .toString()
		;

		// Codes of persons with a direct binding to the lock, with week and lock-day profiles, a
		// Deactivated flag from Person_Code_Sperre and the alarm-right kind. Codes with Deleted_on
		// set are left out, because deletion only marks them.
		String query_str_for_codes
		= new StringBuilder
		  ("SELECT S.Code, C.Wochenprofil_ID, E.Sperrtagesprofil_ID, ")
		  .append("CASE COALESCE(F.Code_ID, 0) WHEN 0 THEN FALSE ELSE TRUE END AS Deactivated, J.AlAn_Berechtigungsart ")
		  .append("FROM Code AS S ")

		  .append("LEFT JOIN (SELECT W.Wochenprofil_ID, B.Code_ID ")
		  .append("FROM Person_Schloss_Wochenprofil AS W LEFT JOIN ")
		  .append("(SELECT ID, PSZ.Code_ID FROM Person_Schloss_Zuordnung ")
		  .append("LEFT JOIN(SELECT Person_ID, Code_ID FROM Person_Code_Zuordnung) AS PSZ ")
		  .append("ON PSZ.Person_ID=Person_Schloss_Zuordnung.Person_ID ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(" AND PSZ.Person_ID IS NOT NULL) AS B ")
		  .append("ON W.Person_Schloss_ID=B.ID ")
		  .append("WHERE  B.ID IS NOT NULL) AS C ")
		  .append("ON S.ID=C.Code_ID ")

		  .append("LEFT JOIN (SELECT Y.Sperrtagesprofil_ID, D.Code_ID ")
		  .append("FROM Person_Schloss_Sperrtagesprofil AS Y ")
		  .append("LEFT JOIN (SELECT ID, PSZ.Code_ID FROM Person_Schloss_Zuordnung ")
		  .append("LEFT JOIN(SELECT Person_ID, Code_ID FROM Person_Code_Zuordnung) AS PSZ ")
		  .append("ON PSZ.Person_ID=Person_Schloss_Zuordnung.Person_ID ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(" AND PSZ.Person_ID IS NOT NULL) AS D ")
		  .append("ON Y.Person_Schloss_ID=D.ID ")
		  .append("WHERE  D.ID IS NOT NULL) AS E ")
		  .append("ON S.ID=E.Code_ID ")

		  .append("LEFT JOIN (SELECT Code_ID FROM Person_Code_Sperre) AS F ")
		  .append("ON S.ID=F.Code_ID ")

		  .append("LEFT JOIN (SELECT H.Code_ID, AAB.AlAn_Berechtigungsart ")
		  .append("FROM Person_Code_Zuordnung AS H ")
		  .append("LEFT JOIN (SELECT Person_ID, AlAn_Berechtigungsart ")
		  .append("FROM Alarm_Anlagen_Berechtigung ")
		  .append("WHERE AE_ID IN(SELECT AE_ID ")
		  .append("FROM Schloss_AE_Zuordnung ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(")) AS AAB ")
		  .append("ON H.Person_ID=AAB.Person_ID ")
		  .append("WHERE Person_ID IN (SELECT Person_ID ")
		  .append("FROM Person_Schloss_Zuordnung ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(")) AS J ")
		  .append("ON S.ID=J.Code_ID ")

		  .append("WHERE S.ID IN (SELECT Code_ID FROM Person_Code_Zuordnung ")
		  .append("WHERE Person_ID IN ")
		  .append("(SELECT Person_ID FROM Person_Schloss_Zuordnung WHERE Schloss_ID=").append(lock_id).append(")) ")
		  .append("AND S.Deleted_on IS NULL")
		  .toString()
		;

		// Codes reached through groups containing the lock. As with keys, persons who also have a
		// direct binding are excluded, and soft-deleted codes are skipped.
		String query_str_for_codes_sgr
		= new StringBuilder
		  ("SELECT S.Code, C.Wochenprofil_ID, E.Sperrtagesprofil_ID, ")
		  .append("CASE COALESCE(F.Code_ID, 0) WHEN 0 THEN FALSE ELSE TRUE END AS Deactivated, J.AlAn_Berechtigungsart ")
		  .append("FROM Code AS S ")

		  .append("LEFT JOIN (SELECT W.Wochenprofil_ID, B.Code_ID ")
		  .append("FROM Person_Schlossgruppen_Wochenprofil AS W LEFT JOIN ")
		  .append("(SELECT ID, PSZ.Code_ID FROM Person_Schlossgruppen_Zuordnung ")
		  .append("LEFT JOIN(SELECT Person_ID, Code_ID FROM Person_Code_Zuordnung) AS PSZ ")
		  .append("ON PSZ.Person_ID=Person_Schlossgruppen_Zuordnung.Person_ID ")
		  .append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID FROM Schlossgruppe ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(") AND PSZ.Person_ID IS NOT NULL) AS B ")
		  .append("ON W.Person_SGZ_ID=B.ID ")
		  .append("WHERE  B.ID IS NOT NULL) AS C ")
		  .append("ON S.ID=C.Code_ID ")

		  .append("LEFT JOIN (SELECT Y.Sperrtagesprofil_ID, D.Code_ID ")
		  .append("FROM Person_Schlossgruppen_Sperrtagesprofil AS Y ")
		  .append("LEFT JOIN (SELECT ID, PSZ.Code_ID ")
		  .append("FROM Person_Schlossgruppen_Zuordnung ")
		  .append("LEFT JOIN(SELECT Person_ID, Code_ID ")
		  .append("FROM Person_Code_Zuordnung) AS PSZ ")
		  .append("ON PSZ.Person_ID=Person_Schlossgruppen_Zuordnung.Person_ID ")
		  .append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID ")
		  .append("FROM Schlossgruppe ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(") AND PSZ.Person_ID IS NOT NULL) AS D ")
		  .append("ON Y.Person_SGZ_ID=D.ID ")
		  .append("WHERE  D.ID IS NOT NULL) AS E ")
		  .append("ON S.ID=E.Code_ID ")

		  .append("LEFT JOIN (SELECT Code_ID FROM Person_Code_Sperre) AS F ")
		  .append("ON S.ID=F.Code_ID ")

		  .append("LEFT JOIN (SELECT H.Code_ID, AAB.AlAn_Berechtigungsart ")
		  .append("FROM Person_Code_Zuordnung AS H ")
		  .append("LEFT JOIN (SELECT Person_ID, AlAn_Berechtigungsart ")
		  .append("FROM Alarm_Anlagen_Berechtigung ")
		  .append("WHERE AE_ID IN(SELECT AE_ID ")
		  .append("FROM Schloss_AE_Zuordnung ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(")) AS AAB ")
		  .append("ON H.Person_ID=AAB.Person_ID ")
		  .append("WHERE Person_ID IN (SELECT Person_ID ")
		  .append("FROM Person_Schlossgruppen_Zuordnung ")
		  .append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID ")
		  .append("FROM Schlossgruppe ")
		  .append("WHERE Schloss_ID=").append(lock_id).append("))) AS J ")
		  .append("ON S.ID=J.Code_ID ")

		  .append("WHERE S.ID IN (SELECT Code_ID ")
		  .append("FROM Person_Code_Zuordnung ")
		  .append("WHERE Person_ID IN (SELECT Person_ID ")
		  .append("FROM Person_Schlossgruppen_Zuordnung")
		  .append(" WHERE SchlossGr_ID IN (SELECT SchlossGr_ID FROM Schlossgruppe ")
		  .append("WHERE Schloss_ID=").append(lock_id).append(")) ")
		  .append("AND Person_ID NOT IN (SELECT Person_ID ")
		  .append("FROM Person_Schloss_Zuordnung ")
		  .append("WHERE Schloss_ID=").append(lock_id).append("))")
		  .append( " AND S.Deleted_on IS NULL")
		  .toString()
		;

		// The list is filled in a fixed order: keys with direct bindings, keys through groups,
		// codes with direct bindings, then codes through groups. It is returned raw, holding only
		// LocksPermission objects.
		try
		{

			ResultSet rs = dbloha.query(query_str_for_keys);
			while (rs.next())
			{
				// A deactivated medium is emitted with profile ids 0 whatever is stored. For
				// example, a key with week profile 3 and lock-day profile 5 that appears in
				// Person_Schluessel_Sperre becomes (0, 0). A NULL alarm-right kind reads as 0 and
				// becomes SecurityAreasKindOfRights(0).
				permissions.add
				(	new LocksPermission
					(	new LoadableKey
						(	rs.getBytes(1), rs.getBytes(2),
							rs.getBytes(3), rs.getBoolean(7)
						),
						rs.getBoolean(7)?0:rs.getInt(4),
						rs.getBoolean(7)?0:rs.getInt(5),
						rs.getBoolean(6),
						new SecurityAreasKindOfRights(rs.getInt(8))
					)
				);
			}

			rs = dbloha.query(query_str_for_keys_sgr);
			while (rs.next())
			{
				permissions.add
				(	new LocksPermission
					(	new LoadableKey
						(	rs.getBytes(1), rs.getBytes(2),
							rs.getBytes(3), rs.getBoolean(7)
						),
						rs.getBoolean(7)?0:rs.getInt(4),
						rs.getBoolean(7)?0:rs.getInt(5),
						rs.getBoolean(6),
						new SecurityAreasKindOfRights(rs.getInt(8))
					)
				);
			}

			rs = dbloha.query(query_str_for_codes);
			while (rs.next())
			{
				// For codes the fourth column is Deactivated and the Permanent argument is always
				// false. Profile ids are zeroed on deactivation exactly as for keys.
				permissions.add
				(	new LocksPermission
					(	new LoadableCode
						(	rs.getString(1),
							false, rs.getBoolean(4)
						),
						rs.getBoolean(4)?0:rs.getInt(2),
						rs.getBoolean(4)?0:rs.getInt(3),
						false,
						new SecurityAreasKindOfRights(rs.getInt(5))
					)
				);
			}

			rs = dbloha.query(query_str_for_codes_sgr);
			while (rs.next())
			{
				permissions.add
				(	new LocksPermission
					(	new LoadableCode
						(	rs.getString(1),
							false, rs.getBoolean(4)
						),
						rs.getBoolean(4)?0:rs.getInt(2),
						rs.getBoolean(4)?0:rs.getInt(3),
						false,
						new SecurityAreasKindOfRights(rs.getInt(5))
					)
				);
			}

		}
		catch (Exception e)
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_get_permissions_for_lock", e);
		}

		if (_DEBUG_)
		{
			for (int ii=0; ii<permissions.size(); ii++)
			{
				System.out.println
				(permissions.get(ii));
			}
		}
		return permissions;
	}


	/**
	 * The public Person_Lock_Permission overload always throws "function_dropped". Calls made with
	 * an I_Personable_Lockable_Permission resolve to the private overload below, so the dispatcher
	 * never reaches this one.
	 */
	public void insert_person_lock_permission
	(	int person_ID,
		Person_Lock_Permission permission
	)
		throws ModelException
	{
		throw new ModelException("function_dropped", null);
	}


	/**
	 * Only personable type 1 is handled. Lockable type 1 goes to the single-lock insert and type 2
	 * to the group insert; any other type throws "not_implemented" before anything is written.
	 */
	public
	void insert_personable_lockable_permission
	(	PersonableIndex                        i,
		I_Personable_Lockable_Permission permission
	)
		throws ModelException
	{
		if (i.get_type().get_type()!=1)
		{	throw new ModelException("not_implemented", null);	}

		if
		(permission.get_lockable_type().get_type()==1)
		{	insert_person_lock_permission(i.get_ID(),permission);
		}
		else
		if
		(permission.get_lockable_type().get_type()==2)
		{	insert_person_lockgroup_permission(i.get_ID(),permission);
		}
		else
		{	throw new ModelException("not_implemented", null);	}
	}


	/**
	 * Inserts one direct binding and, when time functions are on, its week and lock-day profile
	 * rows. It flags the lock and recomputes its counters, all in one transaction committed at the
	 * end. A ret of -1 from any statement turns into my_exception, which the catch rolls back and
	 * rewraps.
	 */
	private
	void insert_person_lock_permission
	(	int person_ID,
		I_Personable_Lockable_Permission permission
	)
		throws ModelException
	{
		assert (person_ID > 0);
		assert (permission != null);
		assert (permission.get_lockable_type().get_type()==1);

		String set_permissions_wp = null;
		String set_permissions_ldp = null;

		// The leading null fills the first column. is_permanennt() is appended as the Java text
		// true or false, which SQL reads as a boolean literal.
		String set_permission
		= new StringBuilder
		  ("INSERT INTO Person_Schloss_Zuordnung ")
		  .append("VALUES(null, ")
		  .append(person_ID).append(",")
		  .append(permission.get_lockable_id()).append(",")
		  .append(permission.is_permanennt()).append(")")
		  .toString ()
		;


		String set_flags
		= new StringBuilder
		  ("UPDATE Schloss ")
		  .append("SET datas_are_modified=true, datas_are_loaded=false ")
		  .append("WHERE ID=") .append(permission.get_lockable_id())
		  .toString ()
		;

		// The profile inserts look up the new binding's ID with a subselect on person and lock.
		// They only work after set_permission has run, which is why they are built here but
		// executed later in the try block.
		if (permission.have_timeFunctions())
		{
			if (permission.get_week_profile_id()>0)
			{
				set_permissions_wp
				= new StringBuilder
					("INSERT INTO Person_Schloss_Wochenprofil ")
					.append("VALUES(")
					.append("SELECT ID FROM Person_Schloss_Zuordnung ")
					.append("WHERE Person_ID=").append(person_ID).append(" ")
					.append("AND Schloss_ID=").append(permission.get_lockable_id()).append(", ")
					.append(permission.get_week_profile_id()).append(")")
					.toString ()
				;
			}

			if (permission.get_lockdays_profile_id()>0)
			{
				set_permissions_ldp
				= new StringBuilder
					("INSERT INTO Person_Schloss_Sperrtagesprofil ")
					.append("VALUES(")
					.append("SELECT ID FROM Person_Schloss_Zuordnung ")
					.append("WHERE Person_ID=").append(person_ID).append(" ")
					.append("AND Schloss_ID=").append(permission.get_lockable_id()).append(", ")
					.append(permission.get_lockdays_profile_id()).append(")")
					.toString ()
				;
			}
		}

		// Built once up front and thrown whenever an update returns -1. The catch then wraps it
		// again, so callers see it as the cause of a second exception with the same key.
		HSQLDB_Local_Model_Exception_1_5
		my_exception	= new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_insert_person_lock_permission",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.insert_person_lock_permission")
				.append("(person_ID:").append(person_ID).append(" ")
				.append("permission:").append(permission).append(")")
				.toString()
			)
		)
		;

		try
		{
			int ret;

			ret = dbloha.update (set_permission);
			if (ret==-1){throw my_exception;}
			// Recounted right after the insert, inside the same transaction, so the new person is
			// included. For example, a lock with two bound persons goes to 3 if this person had no
			// earlier binding, and stays at 2 if the person was already bound to it through a
			// group.
			update_lock_bindings_counter(permission.get_lockable_id());

			ret = dbloha.update (set_flags);
			if (ret==-1){throw my_exception;}


			if (permission.have_timeFunctions())
			{
				if (permission.get_week_profile_id()>0)
				{
					ret = dbloha.update(set_permissions_wp);
					if (ret==-1){throw my_exception;}
					// The week-profile counter runs only after the profile row exists, because it
					// counts rows reachable from the lock's bindings.
					update_wp_counter(permission.get_lockable_id());
				}

				if (permission.get_lockdays_profile_id()>0)
				{
					ret = dbloha.update(set_permissions_ldp);
					if (ret==-1){throw my_exception;}
					// The lock-day counter is updated under the same rule as the week-profile
					// counter above.
					update_yp_counter(permission.get_lockable_id());
				}
			}

			// The single COMMIT covers the binding, the flags, the profile rows and all counter
			// updates, so a failure anywhere before it leaves none of them behind.
			ret = dbloha.update("COMMIT");
			if (ret==-1){throw my_exception;}
			have_changes = true;
		}
		catch (Exception e)
		{	try{dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_insert_person_lock_permission", ee);
			}
			// Reached only when the ROLLBACK succeeded. If the ROLLBACK failed, its own exception
			// was thrown instead and e is not reported.
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_insert_person_lock_permission", e);
		}
	}


	/**
	 * Group variant of the insert above. The binding goes into Person_Schlossgruppen_Zuordnung,
	 * and member locks are flagged and recounted one by one, because a group has no counters of
	 * its own.
	 */
	private
	void insert_person_lockgroup_permission
	(	int person_ID,
		I_Personable_Lockable_Permission permission
	)
		throws ModelException
	{
		assert (person_ID>0);
		assert (permission != null);
		assert (permission.get_lockable_type().get_type()==2);

		String set_permissions_wp = null;
		String set_permissions_ldp = null;

		String set_permission
		= new StringBuilder
		  ("INSERT INTO Person_Schlossgruppen_Zuordnung ")
		  .append("VALUES(null, ")
		  .append(person_ID).append(",")
		  .append(permission.get_lockable_id()).append(",")
		  .append(permission.is_permanennt()).append(")")
		  .toString ()
		;


		if (permission.have_timeFunctions())
		{
			if (permission.get_week_profile_id()>0)
			{
				set_permissions_wp
				= new StringBuilder
					("INSERT INTO Person_Schlossgruppen_Wochenprofil ")
					.append("VALUES(")
					.append("SELECT ID FROM Person_Schlossgruppen_Zuordnung ")
					.append("WHERE Person_ID=").append(person_ID).append(" ")
					.append("AND SchlossGr_ID=").append(permission.get_lockable_id()).append(", ")
					.append(permission.get_week_profile_id()).append(")")
					.toString ()
				;
			}

			if (permission.get_lockdays_profile_id()>0)
			{
				set_permissions_ldp
				= new StringBuilder
					("INSERT INTO Person_Schlossgruppen_Sperrtagesprofil ")
					.append("VALUES(")
					.append("SELECT ID FROM Person_Schlossgruppen_Zuordnung ")
					.append("WHERE Person_ID=").append(person_ID).append(" ")
					.append("AND SchlossGr_ID=").append(permission.get_lockable_id()).append(", ")
					.append(permission.get_lockdays_profile_id()).append(")")
					.toString ()
				;
			}
		}

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_insert_person_lockgroup_permission",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.insert_person_lockgroup_permission")
				.append("(person_ID:").append(person_ID).append(" ")
				.append("permission:").append(permission).append(")")
				.toString()
			)
		)
		;

		try
		{
			int ret;

			ret = dbloha.update (set_permission);
			if (ret==-1){throw my_exception;}

			// Members are read after the binding is inserted. The list stays empty for a group
			// without locks, and the loops below then do nothing.
			ArrayList <Integer> locks
				= get_list_of_locks_for_group(permission.get_lockable_id())
			;

			// locks already bound directly to the person are not touched
			for (int ii=0; ii<locks.size(); ii++)
			{
				int lock_id = locks.get(ii).intValue();

				// For example, with members 4 and 5 and the person already bound directly to 5,
				// only lock 4 is flagged and recounted. Lock 5's binding count would not change,
				// since the person is already counted there.
				if (!person_have_permission_to_lock
					(	person_ID, lock_id )
				   )
				{
					ret = dbloha.update
					(	new StringBuilder
						("UPDATE Schloss ")
						.append("SET datas_are_modified=true, datas_are_loaded=false ")
						.append("WHERE ID=")
						.append(lock_id)
						.toString ()
					)
					;

					if (ret==-1){throw my_exception;}
					update_lock_bindings_counter(lock_id);
				}
			}


			if (permission.have_timeFunctions())
			{
				if (permission.get_week_profile_id()>0)
				{
					ret = dbloha.update(set_permissions_wp);
					if (ret==-1){throw my_exception;}
					// Unlike the loop above, the profile counters are recomputed for every member,
					// including locks the person is also bound to directly.
					for (int ii=0; ii<locks.size(); ii++)
					{	update_wp_counter(locks.get(ii).intValue());
					}
				}

				if (permission.get_lockdays_profile_id()>0)
				{
					ret = dbloha.update(set_permissions_ldp);
					if (ret==-1){throw my_exception;}
					for (int ii=0; ii<locks.size(); ii++)
					{	update_yp_counter(locks.get(ii).intValue());
					}
				}
			}

			ret = dbloha.update("COMMIT");
			if (ret==-1){throw my_exception;}
			have_changes = true;
		}
		catch (Exception e)
		{	try{dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_insert_person_lockgroup_permission", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_insert_person_lockgroup_permission", e);
		}
	}


	/**
	 * True when at least one direct binding row exists for the pair. Group bindings are not
	 * considered here.
	 */
	private
	boolean person_have_permission_to_lock
	(	int person_id,
		int lock_id
	)
		throws ModelException
	{
		String query_str
		= new StringBuilder
			("SELECT ID ")
			.append("FROM Person_Schloss_Zuordnung ")
			.append("WHERE Person_ID=").append(person_id)
			.append(" AND Schloss_ID=").append(lock_id)
			.toString()
		;

		try
		{	ResultSet rs = dbloha.query(query_str);
			if (!rs.next()) return false;
			return true;
		}
		catch (Exception e)
		{	e.printStackTrace();
			// The stack trace is printed before wrapping, and the key is "not_specified" rather
			// than a method-specific one.
			throw
			new ModelException
			("not_specified", e);
		}
	}


	/**
	 * Stores in Schloesser_mit_ZF.hat_Wochenprofile the number of distinct week profiles on the
	 * lock, from direct bindings plus group bindings of persons not bound directly. For example,
	 * direct bindings using profiles 3 and 3 and another person's group binding using profile 5
	 * give 2. A lock without a Schloesser_mit_ZF row matches no row and stays unchanged.
	 */
	protected
	void update_wp_counter
	(	int lock_id
	) throws ModelException
	{
		String set_lock_wp_counter =

			new StringBuilder
			("UPDATE Schloesser_mit_ZF ").append("SET hat_Wochenprofile = ")
			.append("(SELECT COUNT(DISTINCT Wochenprofil_ID) ")
			.append("FROM (SELECT Wochenprofil_ID ")
			.append("FROM Person_Schloss_Wochenprofil ")
			.append("WHERE Person_Schloss_ID IN ")
			.append("(SELECT ID FROM Person_Schloss_Zuordnung ")
			.append("WHERE Schloss_ID=")
			.append(lock_id).append(") ")
			.append("UNION ")
			.append("SELECT Wochenprofil_ID ")
			.append("FROM Person_Schlossgruppen_Wochenprofil ")
			.append("WHERE Person_SGZ_ID IN ")
			.append("(SELECT ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE SchlossGr_ID IN ")
			.append("(SELECT SchlossGr_ID ")
			.append("FROM Schlossgruppe ")
			.append("WHERE Schloss_ID=")
			.append(lock_id).append(") ")
			.append("AND Person_ID NOT IN ")
			.append("(SELECT Person_ID ")
			.append("FROM Person_Schloss_Zuordnung ")
			.append("WHERE Schloss_ID=")
			.append(lock_id).append("))))")


			.append(" WHERE ID=")
			.append(lock_id)
			.toString ()
		;

		try
		{
			// No COMMIT here: every caller runs this inside its own transaction and commits or
			// rolls back afterwards.
			int ret = dbloha.update(set_lock_wp_counter);
			if (ret == -1)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_update_wp_counter",
					new Exception
					(	new StringBuilder
						("HSQLDB_Local_Model_1_5.update_wp_counter")
						.append("(lock_ID:").append(lock_id).append(")")
						.toString()
					)
				)
				;
			}
		}
		catch (Exception e)
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_update_wp_counter", e);
		}
	}


	/**
	 * Same counting as update_wp_counter, but for lock-day profiles, stored in
	 * hat_Sperrtagesprofile. For example, profiles 2 and 9 directly and 9 again through a group
	 * give 2. This also never commits.
	 */
	protected
	void update_yp_counter
	(	int lock_id
	)
		throws ModelException
	{
		String set_lock_yp_counter =

			new StringBuilder
			("UPDATE Schloesser_mit_ZF ").append("SET hat_Sperrtagesprofile = ")

			.append	("(SELECT COUNT(DISTINCT Sperrtagesprofil_ID) ")
			.append("FROM (SELECT Sperrtagesprofil_ID ")
			.append("FROM Person_Schloss_Sperrtagesprofil ")
			.append("WHERE Person_Schloss_ID IN ")
			.append("(SELECT ID FROM Person_Schloss_Zuordnung ")
			.append("WHERE Schloss_ID=")
			.append(lock_id).append(") ")
			.append("UNION ")
			.append("SELECT Sperrtagesprofil_ID ")
			.append("FROM Person_Schlossgruppen_Sperrtagesprofil ")
			.append("WHERE Person_SGZ_ID IN ")

			.append	("(SELECT ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE SchlossGr_ID IN ")
			.append("(SELECT SchlossGr_ID ")
			.append("FROM Schlossgruppe ")
			.append("WHERE Schloss_ID=")
			.append(lock_id).append(") ")

			.append("AND Person_ID NOT IN ")
			.append("(SELECT Person_ID ")
			.append("FROM Person_Schloss_Zuordnung ")
			.append("WHERE Schloss_ID=")
			.append(lock_id).append("))))")


			.append(" WHERE ID=")
			.append(lock_id)
			.toString ()
		;

		try
		{
			int ret = dbloha.update(set_lock_yp_counter);
			if (ret == -1)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_update_yp_counter",
					new Exception
					(	new StringBuilder
						("HSQLDB_Local_Model_1_5.update_yp_counter")
						.append("(lock_ID:").append(lock_id).append(")")
						.toString()
					)
				)
				;
			}
		}
		catch (Exception e)
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_update_yp_counter", e);
		}
	}


	/**
	 * Stores in Schloss.hat_Verknuepfungen the number of distinct persons bound to the lock,
	 * directly or through any group containing it. For example, person 1 bound both ways and
	 * person 2 bound through a group give 2, because the UNION and DISTINCT collapse the
	 * duplicate.
	 */
	private
	void update_lock_bindings_counter
	(	int lock_id
	)
		throws ModelException
	{
		String update_str =

		new StringBuilder
		("UPDATE Schloss ")
		.append("SET hat_Verknuepfungen=")
		.append	("(SELECT COUNT(DISTINCT(Person_ID)) FROM ")
		.append	("((SELECT Person_ID FROM Person_Schloss_Zuordnung ")
		.append	("WHERE Schloss_ID=")
		.append	(lock_id).append(") ")
		.append	("UNION (SELECT Person_ID ")
		.append	("FROM Person_Schlossgruppen_Zuordnung ")
		.append	("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID ")
		.append	("FROM Schlossgruppe ")
		.append	("WHERE Schloss_ID=")
		.append	(lock_id)
		.append	("))))").append(" WHERE ID=").append(lock_id)
		.toString ()
		;

		try
		{	int ret = dbloha.update(update_str);
			if (ret == -1)
			{
				throw
				new HSQLDB_Local_Model_Exception_1_5
				(		"problem_by_update_lock_bindings_counter",
						new Exception
						(	new StringBuilder
							("HSQLDB_Local_Model_1_5.problem_by_update_lock_bindings_counter(lock_id:")
							.append(lock_id).append(")")
							.toString()
						)
				)
				;
			}
			// No COMMIT here: the caller commits, or rolls back all of its work.
			have_changes = true;
		}
		catch (Exception e)
		{	try{dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{
				throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_update_lock_bindings_counter", ee);
			}
			// The ROLLBACK above also discards any uncommitted statements the caller ran before
			// this call, and the caller's own catch then issues a second ROLLBACK.
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_update_lock_bindings_counter", e);
		}
	}



	/**
	 * Always throws "function_dropped". The call in the dispatcher below passes an
	 * I_Personable_Lockable_Permission and therefore resolves to the private overload instead.
	 */
	public void update_person_lock_permission
	(	Person_Lock_Permission permission
	) throws ModelException
	{
		throw new ModelException("function_dropped", null);

	}


	/**
	 * Dispatches like the insert method above: personable type 1 only, lockable type 1 to the lock
	 * update and type 2 to the group update, anything else to "not_implemented".
	 */
	public
	void update_personable_lockable_permission
	(	PersonableType t,
		I_Personable_Lockable_Permission permission
	)
		throws ModelException
	{
		if (t.get_type()!=1)
		throw new ModelException("not_implemented", null);

		if
		(permission.get_lockable_type().get_type()==1)
		{	update_person_lock_permission(permission);
		}
		else
		if
		(permission.get_lockable_type().get_type()==2)
		{	update_person_lockgroup_permission(permission);
		}
		else throw new ModelException("not_implemented", null);
	}

	/**
	 * Updates an existing direct binding identified by permission.get_id(). It flags the lock and
	 * rewrites Permanent, then reconciles each profile against the stored row, and recounts only
	 * the profiles that actually changed, all in one transaction.
	 */
	private
	void update_person_lock_permission
	(	I_Personable_Lockable_Permission permission
	) throws ModelException
	{
		assert (permission != null);
		assert (permission.get_id() > 0);
		assert (permission.get_lockable_type().get_type() == 1);

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_updating_person_lock_permission",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.update_person_lock_permission")
				.append("(permission:").append(permission)
				.append(")")
				.toString()
			)
		)
		;
		try
		{
			int ret;

			String notify_lock
			= new StringBuilder
				("UPDATE Schloss ")
				.append("SET datas_are_modified=true, datas_are_loaded=false ")
				.append("WHERE ID=")
				.append(permission.get_lockable_id())
				.toString ()
			;

			// The lock is flagged first, even when nothing else about the binding changes.
			ret = dbloha.update(notify_lock);
			if (ret == -1){	throw my_exception;	}



			String set_permanent
			= new StringBuilder
				("UPDATE Person_Schloss_Zuordnung ")
				.append("SET Permanent=").append(permission.is_permanennt())
				.append(" WHERE ID=").append(permission.get_id())
				.toString ()
			;

			ret = dbloha.update(set_permanent);
			if (ret == -1){	throw my_exception;	}

			// Without time functions the stored profile rows are left exactly as they are. Turning
			// time functions off does not delete them.
			if(permission.have_timeFunctions())
			{

				int old_wp = 0;
				String find_old_wp
				= new StringBuilder
					("SELECT Wochenprofil_ID FROM Person_Schloss_Wochenprofil ")
					.append("WHERE Person_Schloss_ID=").append(permission.get_id())
					.toString ()
				;

				ResultSet rs= dbloha.query(find_old_wp);
				// old_wp stays 0 when the binding has no week-profile row.
				if(rs.next())old_wp = rs.getInt(1);

				boolean wp_changed = false;


				// Three cases decide the action. Old 0 with new above 0 inserts, old above 0 with
				// new below 1 deletes, and any other difference updates. For example, old 3 and
				// new 0 deletes, old 0 and new 4 inserts, old 3 and new 4 updates, and old 3 and
				// new 3 does nothing.
				if((old_wp<1)				&&
					(permission.get_week_profile_id()>0)
				  )
				{
					String set_wp
					= new StringBuilder
						("INSERT INTO Person_Schloss_Wochenprofil")
						.append(" VALUES(")
						.append(permission.get_id()).append(", ")
						.append(permission.get_week_profile_id()).append(")")
						.toString ()
					;

					ret = dbloha.update(set_wp);
					if (ret == -1){	throw my_exception;	}
					wp_changed	= true;
				}

				else

				if((old_wp>0)
					&&
					(permission.get_week_profile_id()<1))
				{
					String del_wp
					= new StringBuilder
						("DELETE FROM Person_Schloss_Wochenprofil")
						.append(" WHERE Person_Schloss_ID=")
						.append(permission.get_id())
						.toString ()
					;

					ret = dbloha.update(del_wp);
					if (ret == -1){	throw my_exception;	}
					wp_changed = true;
				}

				else
				if(old_wp!=permission.get_week_profile_id())
				{
					String upd_wp
					= new StringBuilder
						("UPDATE Person_Schloss_Wochenprofil")
						.append(" SET Wochenprofil_ID=")
						.append(permission.get_week_profile_id())
						.append(" WHERE Person_Schloss_ID=")
						.append(permission.get_id())
						.toString ()
					;

					ret = dbloha.update(upd_wp);
					if (ret == -1){	throw my_exception;	}
					wp_changed = true;
				}

				// The counter runs only when one of the three branches wrote something, which
				// keeps unchanged saves from touching Schloesser_mit_ZF.
				if (wp_changed)
				{update_wp_counter (permission.get_lockable_id());}

				int old_jp = 0;
				String find_old_jp
				= new StringBuilder
					("SELECT Sperrtagesprofil_ID ")
					.append("FROM Person_Schloss_Sperrtagesprofil ")
					.append("WHERE Person_Schloss_ID=")
					.append(permission.get_id())
					.toString ()
				;

				rs = dbloha.query(find_old_jp);
				// Lock-day profiles follow the same three-way reconciliation as week profiles,
				// with old_jp 0 meaning no row.
				if(rs.next())old_jp = rs.getInt(1);
				boolean jp_changed = false;

				if ((old_jp<1)				&&
					(permission.get_lockdays_profile_id()>0)
				   )
				{
					String set_jp
					=new StringBuilder
						("INSERT INTO Person_Schloss_Sperrtagesprofil")
						.append(" VALUES(")
						.append(permission.get_id()).append(", ")
						.append(permission.get_lockdays_profile_id()).append(")")
						.toString ()
					;

					ret = dbloha.update(set_jp);
					if (ret == -1){	throw my_exception;	}
					jp_changed = true;
				}

				else
				if((old_jp>0)				&&
					(permission.get_lockdays_profile_id()<1)
				  )
				{	String del_jp
					= new StringBuilder
						("DELETE FROM Person_Schloss_Sperrtagesprofil")
						.append(" WHERE Person_Schloss_ID=")
						.append(permission.get_id())
						.toString ()
					;

					ret = dbloha.update(del_jp);
					if (ret == -1){	throw my_exception;	}
					jp_changed = true;
				}

				else
				if(old_jp!=permission.get_lockdays_profile_id())
				{
					String upd_jp
					= new StringBuilder
						("UPDATE Person_Schloss_Sperrtagesprofil")
						.append(" SET Sperrtagesprofil_ID=")
						.append(permission.get_lockdays_profile_id())
						.append(" WHERE Person_Schloss_ID=")
						.append(permission.get_id()).toString ()
					;

					ret = dbloha.update(upd_jp);
					if (ret == -1){	throw my_exception;	}
					jp_changed = true;
				}

				if (jp_changed)
				{update_yp_counter (permission.get_lockable_id());}
			}

			ret = dbloha.update("COMMIT");
			if (ret == -1){	throw my_exception;	}
			have_changes = true;
		}
		catch (Exception e)
		{	try{dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_updating_person_lock_permission", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_updating_person_lock_permission", e);
		}
	}


	/**
	 * Group variant of the update. Unlike the group insert, every member lock is flagged, even one
	 * the person is also bound to directly, and profile changes are recounted on every member.
	 */
	private
	void update_person_lockgroup_permission
	(	I_Personable_Lockable_Permission permission
	) throws ModelException
	{
		assert (permission != null);
		assert (permission.get_id() > 0);
		assert (permission.get_lockable_type().get_type() == 2);

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_updating_person_lockgroup_permission",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.update_person_lockgroup_permission")
				.append("(permission:")
				.append(permission).append(")")
				.toString()
			)
		)
		;

		try
		{
			int ret;


			ArrayList <Integer> locks
				= get_list_of_locks_for_group(permission.get_lockable_id())
			;

			// The null check never fails for the list returned by get_list_of_locks_for_group. An
			// empty group simply skips flagging and recounting.
			if(locks!=null && locks.size() > 0)
			{
				for (int ii=0; ii<locks.size(); ii++)
				{
					ret
					= dbloha.update
					(	new StringBuilder
						("UPDATE Schloss ")
						.append("SET datas_are_modified=true, datas_are_loaded=false ")
						.append("WHERE ID=")
						.append(locks.get(ii)).toString ()
					);

					if (ret == -1){	throw my_exception;	}
				}
			}

			String set_permanent
			= new StringBuilder
				("UPDATE Person_Schlossgruppen_Zuordnung ")
				.append("SET Permanent=").append(permission.is_permanennt())
				.append(" WHERE ID=").append(permission.get_id())
				.toString ()
			;

			ret = dbloha.update(set_permanent);
			if (ret == -1){	throw my_exception;	}

			if(permission.have_timeFunctions())
			{

				int old_wp = 0;
				String find_old_wp
				= new StringBuilder
					("SELECT Wochenprofil_ID FROM Person_Schlossgruppen_Wochenprofil ")
					.append("WHERE Person_SGZ_ID=").append(permission.get_id())
					.toString ()
				;

				ResultSet rs= dbloha.query(find_old_wp);
				if(rs.next())old_wp = rs.getInt(1);

				boolean wp_changed = false;


				// Same reconciliation as in the lock variant. For example, old profile 2 and new 0
				// deletes the Person_Schlossgruppen_Wochenprofil row for this binding id.
				if (	(old_wp < 1)				&&
						(permission.get_week_profile_id() > 0)
				   )
				{
					String set_wp
					= new StringBuilder
						("INSERT INTO Person_Schlossgruppen_Wochenprofil")
						.append(" VALUES(")
						.append(permission.get_id()).append(", ")
						.append(permission.get_week_profile_id()).append(")")
						.toString ()
					;

					ret = dbloha.update(set_wp);
					if (ret == -1){	throw my_exception;	}
					wp_changed = true;
				}

				else

				if (	(old_wp>0)&&
						(permission.get_week_profile_id()<1)
				   )
				{	String del_wp
					= new StringBuilder
						("DELETE FROM Person_Schlossgruppen_Wochenprofil")
					.append(" WHERE Person_SGZ_ID=").append(permission.get_id())
					.toString ()
					;

					ret = dbloha.update(del_wp);
					if (ret == -1){	throw my_exception;	}
					wp_changed = true;
				}

				else
				if (old_wp!=permission.get_week_profile_id())
				{
					String upd_wp
					= new StringBuilder
						("UPDATE Person_Schlossgruppen_Wochenprofil")
						.append(" SET Wochenprofil_ID=")
						.append(permission.get_week_profile_id())
						.append(" WHERE Person_SGZ_ID=")
						.append(permission.get_id())
						.toString ()
					;

					ret = dbloha.update(upd_wp);
					if (ret == -1){	throw my_exception;	}
					wp_changed = true;
				}

				// One recount per member lock. For example, a group of three locks runs
				// update_wp_counter three times.
				if (wp_changed)
				{
					if (locks!=null && locks.size() > 0)
					{
						for (int ii=0; ii<locks.size(); ii++)
						{update_wp_counter (locks.get(ii));}
					}
				}

				int old_jp = 0;
				String find_old_jp
				= new StringBuilder
					("SELECT Sperrtagesprofil_ID ")
					.append("FROM Person_Schlossgruppen_Sperrtagesprofil ")
					.append("WHERE Person_SGZ_ID=")
					.append(permission.get_id())
					.toString ()
				;

				rs = dbloha.query(find_old_jp);
				if(rs.next()) old_jp = rs.getInt(1);

				boolean jp_changed = false;


				if(	(old_jp<1)				&&
					(permission.get_lockdays_profile_id()>0)
				  )
				{
					String set_jp
					=new StringBuilder
						("INSERT INTO Person_Schlossgruppen_Sperrtagesprofil")
						.append(" VALUES(")
						.append(permission.get_id()).append(", ")
						.append(permission.get_lockdays_profile_id()).append(")")
						.toString ()
					;

					ret = dbloha.update(set_jp);
					if (ret == -1){	throw my_exception;	}
					jp_changed = true;
				}

				else
				if(	(old_jp>0)&&
					(permission.get_lockdays_profile_id()<1)
				  )
				{
					String del_jp
					= new StringBuilder
						("DELETE FROM Person_Schlossgruppen_Sperrtagesprofil")
						.append(" WHERE Person_SGZ_ID=")
						.append(permission.get_id()).toString ()
					;

					ret = dbloha.update(del_jp);
					if (ret == -1){	throw my_exception;	}
					jp_changed = true;
				}

				else
				if (old_jp!=permission.get_lockdays_profile_id())
				{
					String upd_jp
					= new StringBuilder
						("UPDATE Person_Schlossgruppen_Sperrtagesprofil")
						.append(" SET Sperrtagesprofil_ID=")
						.append(permission.get_lockdays_profile_id())
						.append(" WHERE Person_SGZ_ID=")
						.append(permission.get_id()).toString ()
					;

					ret = dbloha.update(upd_jp);
					if (ret == -1){	throw my_exception;	}
					jp_changed = true;
				}

				if (jp_changed)
				{
					if(locks!=null && locks.size()>0)
					{	for (int ii=0; ii < locks.size(); ii++)
						{update_yp_counter (locks.get(ii));}
					}
				}
			}

			ret = dbloha.update("COMMIT");
			if (ret == -1){	throw my_exception;	}
			have_changes = true;
		}
		catch (Exception e)
		{	try{dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_updating_person_lockgroup_permission", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_updating_person_lockgroup_permission", e);
		}
	}


	/**
	 * Always throws "function_dropped". The dispatcher below reaches the private overload through
	 * overload resolution instead.
	 */
	public void delete_person_lock_permission
	(	Person_Lock_Permission permission
	) throws ModelException
	{
		throw new ModelException("function_dropped", null);
	}

	/**
	 * Dispatches deletions the same way as inserts and updates: personable type 1 only, lockable
	 * type 1 or 2.
	 */
	public
	void delete_personable_lockable_permission
	(	PersonableType t,
		I_Personable_Lockable_Permission permission
	)
		throws ModelException
	{
		if (t.get_type()!=1)
		throw new ModelException("not_implemented", null);

		if (permission.get_lockable_type().get_type()==1)
		{	delete_person_lock_permission(permission);
		}
		else
		if (permission.get_lockable_type().get_type()==2)
		{	delete_person_lockgroup_permission(permission);
		}
		else throw new ModelException("not_implemented", null);
	}


	/**
	 * Deletes a direct binding, then recounts, flags the lock and, with time functions, recomputes
	 * both profile counters. All of this is committed together at the end.
	 */
	private
	void delete_person_lock_permission
	(	I_Personable_Lockable_Permission permission
	) throws ModelException
	{
		assert (permission != null);
		assert (permission.get_id() > 0);
		assert (permission.get_lockable_type().get_type() == 1);

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_delete_person_lock_permission",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.delete_person_lock_permission")
				.append("(permission:").append(permission)
				.append(")").toString()
			)
		)
		;

		try
		{
			int ret;

			String del_permission
			= new StringBuilder
				("DELETE FROM Person_Schloss_Zuordnung ")
				.append("WHERE ID=")
				.append(permission.get_id())
				.toString ()
			;

			ret = dbloha.update (del_permission);
			if	(ret==-1)	{throw my_exception;}
			// The recount runs after the DELETE, so the removed binding no longer counts. For
			// example, 3 bound persons become 2, unless the person is also bound to the lock
			// through a group.
			update_lock_bindings_counter(permission.get_lockable_id());

			String set_flags
			= new StringBuilder
				("UPDATE Schloss ")
				.append("SET datas_are_modified=true, datas_are_loaded=false ")
				.append("WHERE ID=").append(permission.get_lockable_id())
				.toString ()
			;

			ret = dbloha.update (set_flags);
			if	(ret==-1){throw my_exception;}

			if (permission.have_timeFunctions())
			{
				// The counters select profiles through the lock's remaining binding IDs. The
				// deleted binding's profiles therefore drop out whether or not its profile rows
				// still exist.
				update_wp_counter(permission.get_lockable_id());
				update_yp_counter(permission.get_lockable_id());
			}

			ret = dbloha.update("COMMIT");
			if (ret==-1){	throw my_exception;	}
			have_changes = true;
		}
		catch (Exception e)
		{	try{dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_delete_person_lock_permission", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_delete_person_lock_permission", e);
		}
	}


	/**
	 * Group variant of the delete. It removes the group binding, then recounts bindings and flags
	 * every member lock, and with time functions it recomputes both profile counters on each
	 * member.
	 */
	private
	void delete_person_lockgroup_permission
	(	I_Personable_Lockable_Permission permission
	) throws ModelException
	{
		assert (permission != null);
		assert (permission.get_id() > 0);
		assert (permission.get_lockable_type().get_type() == 2);

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_delete_person_lockgroup_permission",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.delete_person_lockgroup_permission")
				.append("(permission:")
				.append(permission).append(")")
				.toString()
			)
		)
		;

		try
		{
			int ret;

			String del_permission
			= new StringBuilder
				("DELETE FROM Person_Schlossgruppen_Zuordnung ")
				.append("WHERE ID=")
				.append(permission.get_id())
				.toString ()
			;

			ret = dbloha.update (del_permission);
			if (ret==-1){	throw my_exception;}

			// Members are read after the binding is deleted. That is fine, because deleting a
			// binding leaves the group's membership rows in Schlossgruppe untouched.
			ArrayList <Integer>
			locks	= get_list_of_locks_for_group(permission.get_lockable_id());

			if (locks!=null && locks.size()>0)
			{
				for (int ii=0; ii<locks.size(); ii++)
				{
					update_lock_bindings_counter(locks.get(ii));
					ret
					= dbloha.update
					(	new StringBuilder
						("UPDATE Schloss ")
						.append("SET datas_are_modified=true, datas_are_loaded=false ")
						.append("WHERE ID=").append(locks.get(ii)).toString ()
					);

					if (ret==-1){throw my_exception;}
				}
			}

			if (permission.have_timeFunctions())
			{
				if (locks!=null && locks.size()>0)
				{
					for (int ii=0; ii<locks.size(); ii++)
					{update_wp_counter(locks.get(ii));}
				}
				if (locks!=null && locks.size()>0)
				{
					for (int ii=0; ii<locks.size(); ii++)
					{update_yp_counter(locks.get(ii));}
				}
			}

			ret = dbloha.update("COMMIT");
			if (ret==-1){	throw my_exception;	}
			have_changes = true;
		}
		catch (Exception e)
		{	try {dbloha.update("ROLLBACK");	}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_delete_person_lockgroup_permission", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_delete_person_lockgroup_permission", e);
		}
	}


	/**
	 * Returns null when no group has lockgroup_id. Query errors are thrown. Free
	 * memory is the smallest Speichergroesse minus hat_Verknuepfungen among members: 2000-40 and
	 * 1000-10 give 990. Time functions are reported when any member has a Schloesser_mit_ZF row.
	 */
	public I_LockGroup
	get_lockgroup
	(	int lockgroup_id
	) throws ModelException
	{
		assert (lockgroup_id > 0);

		String query_str
		= new StringBuilder
			("SELECT S.ID, S.Name ")
			.append("FROM Schlossgruppen AS S, Gebaeude_Schlossgruppen_Zuordnung AS Z ")
			.append("WHERE S.ID=").append(lockgroup_id)
			.toString ()
		;

		// Stays null when no row matches, and then the memory and time-function queries below are
		// skipped.
		LockGroup group = null;

		try
		{
			ResultSet rs = dbloha.query(query_str);

			if (rs.next())
			{
				group
				= new LockGroup
				(rs.getInt(1), rs.getString(2) );
			}
		}
		catch (Exception e)
		{	throw new HSQLDB_Local_Model_Exception_1_5("problem_by_get_lockgroup", e);	}

		// Prefix closed by the group id and ")" at the call. SOME(...) is TRUE when at least one
		// member lock is EMA compatible.
		query_str
		= "SELECT MIN(S.Speichergroesse-S.hat_Verknuepfungen), "+
		  "SOME(S.ist_EMA_kompatibel) "+
		  "FROM Schloss AS S "+
		  "WHERE S.ID IN "+
		  "(SELECT Schloss_ID FROM Schlossgruppe WHERE SchlossGr_ID="
		;

		String query_str2
		= "SELECT COUNT(ID) FROM Schloesser_mit_ZF WHERE ID IN "+
		"(SELECT Schloss_ID FROM Schlossgruppe WHERE SchlossGr_ID="
		;

		if (group != null)
		{
			try
			{
				ResultSet rs
				= dbloha.query(query_str+group.get_ID()+")");

				if (rs.next())
				{
				// an empty group has the full default memory minus its own bindings
				if (get_lockgroup_have_locks (group.get_ID())	>0)
					group.set_amount_free_memory(rs.getInt (1));
				else
					group.set_amount_free_memory
					(	2000-get_lockgroup_have_bounds (group.get_ID())
					)
					;
					// For a group without members the aggregate returns NULL, and getBoolean turns
					// that into false.
					group.set_isEMAcompatible(rs.getBoolean(2));
				}

				rs = dbloha.query(query_str2 +group.get_ID() + ")");
				// For example, a group whose members 3 and 4 both have Schloesser_mit_ZF rows gets
				// count 2 and therefore time functions true; count 0 gives false.
				if (rs.next()) group.set_has_timefunktions (rs.getInt (1)>0);
			}
			catch (Exception e)
			{	throw new HSQLDB_Local_Model_Exception_1_5("problem_by_get_lockgroup", e);	}
		}

		if (_DEBUG_)
		{
			System.out.println(group);
			System.out.println("xxxxxxxxxx");
		}
		return group;
	}


	/**
	 * Lists the groups assigned to one building id, sorted by name, each filled with free memory,
	 * EMA and time-function flags as in get_lockgroup. Errors are printed and swallowed. A failing
	 * list query returns an empty list, and a failing detail query leaves that group with whatever
	 * LockGroup set by default.
	 */
	public ArrayList get_list_of_lockgroups (int major_group_id)
		throws ModelException
	{
		assert (major_group_id > 0);

		ArrayList <I_LockGroup> lockGroups = new ArrayList<I_LockGroup> ();
		String query_str
		= new StringBuilder
			("SELECT S.ID, S.Name ")
			.append("FROM Schlossgruppen AS S, Gebaeude_Schlossgruppen_Zuordnung AS Z ")
			.append("WHERE Z.Gebaeude_ID=").append(major_group_id).append(" AND S.ID=Z.SchlossGr_ID ")
			.append("ORDER BY S.Name")
			.toString ()
		;

		try
		{
			ResultSet rs = dbloha.query(query_str);

			while (rs.next())
			lockGroups.add(new LockGroup(rs.getInt(1), rs.getString(2)));
		}
		catch (Exception e){e.printStackTrace();}

		query_str
		= "SELECT MIN(S.Speichergroesse-S.hat_Verknuepfungen), "+
		  "SOME(S.ist_EMA_kompatibel) "+
		  "FROM Schloss AS S "+
		  "WHERE S.ID IN "+
		  "(SELECT Schloss_ID FROM Schlossgruppe WHERE SchlossGr_ID="
		;

		String query_str2
		= "SELECT COUNT(ID) FROM Schloesser_mit_ZF WHERE ID IN "+
		  "(SELECT Schloss_ID FROM Schlossgruppe WHERE SchlossGr_ID="
		;

		// One pair of queries per group. For example, 10 groups make 20 queries plus the member
		// lookups done inside get_lockgroup_have_locks.
		for (int ii=0; ii<lockGroups.size(); ii++)
		{
			try
			{
				I_LockGroup lg = lockGroups.get(ii);

				ResultSet rs = dbloha.query(query_str+lg.get_ID()+")");

				if (rs.next())
				{
					if (get_lockgroup_have_locks (lg.get_ID())>0)
					lg.set_amount_free_memory(rs.getInt(1));

					else
					lg.set_amount_free_memory
					(	2000-get_lockgroup_have_bounds (lg.get_ID())
					)
					;
					lg.set_isEMAcompatible(rs.getBoolean(2));
				}

				rs = dbloha.query(query_str2+lg.get_ID()+")");
				if (rs.next())lg.set_has_timefunktions(rs.getInt(1)>0);
			}
			catch (Exception e){e.printStackTrace();}
		}

		if (_DEBUG_)
		{
			for (I_LockGroup lockGroup:lockGroups) System.out.println(lockGroup);
			System.out.println("%%%%%%%%%%%%");
		}
		return lockGroups;
	}


	/**
	 * Counts member locks by building the full id list, so it costs one query per call.
	 */
	protected int get_lockgroup_have_locks
	(	int lockgroup_id
	) throws ModelException
	{	return get_list_of_locks_for_group (lockgroup_id).size ();	}



	/**
	 * Number of person bindings to the group, or 0 when the count query returns no row.
	 */
	protected int get_lockgroup_have_bounds
	(	int lockgroup_id
	) throws ModelException
	{
		String query_str
		= "SELECT COUNT(ID) FROM Person_Schlossgruppen_Zuordnung "
		+ "WHERE SchlossGr_ID="+lockgroup_id
		;

		try
		{	ResultSet rs = dbloha.query(query_str);
			if (rs.next()){return rs.getInt (1);} return 0;
		}
		catch (Exception e)
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_lockgroup_have_bounds", e);
		}
	}


	/**
	 * Returns member lock ids in the order the query yields them. The list is empty for a group
	 * without members and is never null.
	 */
	public ArrayList <Integer>
	get_list_of_locks_for_group
	(	int group_id
	) throws ModelException
	{
		ArrayList <Integer> list	= new ArrayList <Integer> ();

		String query_str
		= "SELECT Schloss_ID FROM Schlossgruppe WHERE SchlossGr_ID="
		+ group_id
		;

		try
		{	ResultSet rs = dbloha.query(query_str);
			while (rs.next())list.add(rs.getInt(1));
			return list;
		}
		catch (Exception e)
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_get_list_of_locks_for_group", e);
		}
	}



	/**
	 * Reverse lookup of get_list_of_locks_for_group: the ids of every group that has this lock as
	 * a member.
	 */
	public ArrayList <Integer>
	get_groups_where_the_lock_is_member
	(	int lock_id
	) throws ModelException
	{
		ArrayList <Integer> groups	= new ArrayList <Integer> ();

		String query_str
		= "SELECT SchlossGr_ID FROM Schlossgruppe WHERE Schloss_ID="
		+ lock_id
		;

		try
		{	ResultSet rs = dbloha.query(query_str);
			while (rs.next()) groups.add(rs.getInt(1));
		}
		catch (Exception e)
		{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_get_groups_where_the_lock_is_member", e)
			;
		}
		return groups;
	}


	/**
	 * True when the lock's Speichergroesse still covers the distinct persons it would serve after
	 * joining the group. Those are persons bound directly, through its current groups, or through
	 * the target group. For example, size 100 with 100 such persons gives 0 and passes, while 101
	 * persons gives -1 and fails.
	 */
	public boolean check_add_member_to_lockgroup_precondition
	(	int lockgroup_id,
		int lock_id
	)
		throws ModelException
	{
		assert (lockgroup_id > 0);
		assert (lock_id > 0);

		String query_str
		= "SELECT S.Speichergroesse FROM Schloss AS S "
		+ "WHERE S.ID="
		+ lock_id
		;

		String query_str2
		= new StringBuilder
			("SELECT COUNT(DISTINCT(Person_ID)) ")
			.append("FROM ((SELECT Person_ID ")
			.append("FROM Person_Schloss_Zuordnung ")
			.append("WHERE Schloss_ID=").append(lock_id).append(") ")

			.append("UNION (SELECT Person_ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID ")
			.append("FROM Schlossgruppe ")
			.append("WHERE Schloss_ID=").append(lock_id).append(")) ")

			.append("UNION (SELECT Person_ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE SchlossGr_ID=").append(lockgroup_id).append("))")
			.toString ()
		;

		try
		{ ResultSet rs = dbloha.query(query_str);
			// An unknown lock_id leaves the cursor without a row, so getInt throws and the failure
			// is wrapped below.
			rs.next();
			int amount_memory = rs.getInt(1);
			rs = dbloha.query(query_str2);
			rs.next();
			if (amount_memory-rs.getInt(1)>=0) return true;
			return false;
		}
		catch (Exception e)
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_check_add_member_to_lockgroup_precondition", e);
		}
	}


	/**
	 * Adds the lock to the group and flags it. When the group already has person bindings, the
	 * lock's three counters are recomputed, and everything is committed together.
	 */
	public void add_member_to_lockgroup
	(	int lockgroup_id,
		int lock_id
	)
		throws ModelException
	{
		assert (lockgroup_id > 0);
		assert (lock_id > 0);

		String insert
		= new StringBuilder
			("INSERT INTO Schlossgruppe VALUES(null, ")
			.append(lock_id).append(", ")
			.append(lockgroup_id).append(")")
			.toString ()
		;

		String set_flags
		= new StringBuilder
			("UPDATE Schloss ")
			.append("SET datas_are_modified=true, datas_are_loaded=false ")
			.append("WHERE ID=")
			.append(lock_id)
			.toString ()
		;

		try
		{
			int ret;

			ret = dbloha.update(insert);
			if (ret==-1)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_add_member_to_lockgroup",
					new Exception
					(	new StringBuilder
						("HSQLDB_Local_Model_1_5.add_member_to_lockgroup")
						.append("(lockgroup_id:").append(lockgroup_id)
						.append(", lock_id:").append(lock_id).append(")")
						.toString()
					)
				)
				;
			}

			ret = dbloha.update(set_flags);
			if (ret == -1)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_add_member_to_lockgroup",
					new Exception
					(	new StringBuilder
						("HSQLDB_Local_Model_1_5.add_member_to_lockgroup")
						.append("(lockgroup_id:").append(lockgroup_id)
						.append(", lock_id:").append(lock_id).append(")")
						.toString()
					)
				)
				;
			}

			// A group without bindings adds no persons or profiles to the lock, so its counters
			// cannot change and the three recounts are skipped.
			if (get_lockgroup_have_bounds (lockgroup_id)>0)
			{
				update_lock_bindings_counter	(lock_id);
				update_wp_counter			(lock_id);
				update_yp_counter			(lock_id);
			}

			dbloha.update("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	try {dbloha.update("ROLLBACK");	}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_add_member_to_lockgroup", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_add_member_to_lockgroup", e);
		}
	}


	/**
	 * Mirror image of add_member_to_lockgroup. After the membership row is deleted, the recounts
	 * no longer see the group's persons or profiles on this lock.
	 */
	public void delete_member_from_lockgroup
	(	int lockgroup_id,
		int lock_id
	)
		throws ModelException
	{
		assert (lockgroup_id > 0);
		assert (lock_id > 0);

		String delete
		= new StringBuilder
			("DELETE FROM Schlossgruppe ")
			.append("WHERE Schloss_ID=").append(lock_id)
			.append(" AND SchlossGr_ID=").append(lockgroup_id)
			.toString ()
		;

		String set_flags
		= new StringBuilder
			("UPDATE Schloss ")
			.append("SET datas_are_modified=true, datas_are_loaded=false ")
			.append("WHERE ID=")
			.append(lock_id)
			.toString ()
		;

		try
		{
			int ret;

			ret = dbloha.update(delete);
			if (ret==-1)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_delete_member_from_lockgroup",
					new Exception
					(	new StringBuilder
						("HSQLDB_Local_Model_1_5.delete_member_from_lockgroup")
						.append("(lockgroup_id:").append(lockgroup_id)
						.append(", lock_id:").append(lock_id).append(")")
						.toString()
					)
				)
				;
			}

			ret = dbloha.update (set_flags);
			if (ret == -1)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_delete_member_from_lockgroup",
					new Exception
					(	new StringBuilder
						("HSQLDB_Local_Model_1_5.delete_member_from_lockgroup")
						.append("(lockgroup_id:").append(lockgroup_id)
						.append(", lock_id:").append(lock_id).append(")")
						.toString()
					)
				)
				;
			}

			if (get_lockgroup_have_bounds (lockgroup_id)>0)
			{
				update_lock_bindings_counter(lock_id);
				update_wp_counter(lock_id);
				update_yp_counter(lock_id);
			}

			dbloha.update("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	try {dbloha.update ("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_delete_member_from_lockgroup", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_delete_member_from_lockgroup", e);
		}
	}


	/**
	 * Members are read before the inherited deletion runs. The recounts and flags below use this
	 * list rather than looking up Schlossgruppe again.
	 */
	public void delete_lockgroup (int lockgroup_id)
		throws ModelException
	{
		assert (lockgroup_id > 0);

		ArrayList <Integer>
		locks	= get_list_of_locks_for_group (lockgroup_id);

		// super.delete_lockgroup runs outside this method's try block. If it throws, no counter is
		// recomputed and no ROLLBACK is issued here.
		super.delete_lockgroup(lockgroup_id);

		try
		{
			int ret;
			for (int ii=0; ii<locks.size(); ii++)
			{
				// Each former member is recounted once. For example, a deleted group of locks 4
				// and 5 triggers six counter updates and two flag updates.
				int id = locks.get(ii).intValue();
				update_lock_bindings_counter (id);
				update_wp_counter (id);
				update_yp_counter (id);
				ret
				= dbloha.update
				(	new StringBuilder
					("UPDATE Schloss ")
					.append("SET datas_are_modified=true, datas_are_loaded=false ")
					.append("WHERE ID=").append(id)
					.toString ()
				);

				if (ret==-1)
				{	throw
					new HSQLDB_Local_Model_Exception_1_5
					(	"problem_by_lockgroup_deletion",
						new Exception
						(	new StringBuilder
							("HSQLDB_Local_Model_1_5.delete_lockgroup")
							.append("(lockgroup_id:").append(lockgroup_id)
							.append(", lock_id:").append(id).append(")")
							.toString()
						)
					)
					;
				}
			}
			dbloha.update("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	try {dbloha.update("ROLLBACK");	}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_lockgroup_deletion", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_lockgroup_deletion", e);
		}
	}



	/**
	 * Counts distinct persons bound to the lock, directly or through a group, who hold a key or at
	 * least one code not marked deleted. For example, three bound persons of whom one has no
	 * medium give 2.
	 */
	public int
	get_amount_active_bonds_for_lock (int lock_id)
		throws ModelException
	{
		assert (lock_id > 0);

		int answer = 0;

		// A temporary view built on every call and dropped again both on success and in the catch.
		String view
		= new StringBuilder
			("CREATE VIEW Active_Persons ")
			.append 	("AS SELECT DISTINCT * FROM ")
			.append 	("(SELECT Person_ID FROM Person_Schluessel_Zuordnung ")
			.append 	("UNION ")
			.append 	("SELECT Person_ID FROM Person_Code_Zuordnung ")
			.append 	("WHERE Code_ID NOT IN ")
			.append 	("(SELECT ID FROM Code WHERE Deleted_ON IS NOT NULL))")
			.toString ()
		;

		String query_str
		= new StringBuilder
			("SELECT COUNT(DISTINCT Person_ID) ")
			.append("FROM (SELECT Person_ID FROM Person_Schloss_Zuordnung ")
			.append("WHERE Person_ID IN (SELECT * FROM Active_Persons) AND ")
			.append("Schloss_ID=").append(lock_id).append(" ")
			.append("UNION ")
			.append("SELECT Person_ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE Person_ID IN (SELECT * FROM Active_Persons) AND ")
			.append("SchlossGr_ID IN ")
			.append("(SELECT SchlossGr_ID ")
			.append("FROM Schlossgruppe ")
			.append("WHERE Schloss_ID=").append(lock_id).append("))")
			.toString ()
		;

		try
		{
			// If a view named Active_Persons already exists, this CREATE fails, and the catch
			// drops it before throwing.
			dbloha.update(view);
			ResultSet rs = dbloha.query(query_str);
			rs.next();
			answer = rs.getInt(1);

			dbloha.update("DROP VIEW Active_Persons IF EXISTS");
			dbloha.update("COMMIT");
			return answer;
		}
		catch (Exception e)
		{
			try
			{	dbloha.update("DROP VIEW Active_Persons IF EXISTS");
				dbloha.update("COMMIT");
			}
			catch (Exception ee)
			{	throw
					new HSQLDB_Local_Model_Exception_1_5
					("problem_by_get_amount_active_bonds_for_lock", ee)
				;
			}
			throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_get_amount_active_bonds_for_lock", e)
			;
		}
	}


	/**
	 * Returns the distinct week-profile ids used on the lock by bindings, direct or through
	 * groups, of persons in Active_Persons_for_TPs. It holds Integer values in a raw list.
	 */
	public
		ArrayList
		get_weekprofiles_for_lock
		(	int lock_id
		)
		throws ModelException
	{
		ArrayList array_for_wp_ids = new ArrayList();

		String query_str
		= new StringBuilder
			("SELECT DISTINCT Wochenprofil_ID FROM (")
			.append("SELECT Wochenprofil_ID ")
			.append("FROM Person_Schloss_Wochenprofil ")
			.append("WHERE Person_Schloss_ID IN ")
			.append("(SELECT ID FROM Person_Schloss_Zuordnung ")
			.append("WHERE Schloss_ID=").append(lock_id).append(" ")
			.append("AND Person_ID IN (SELECT * FROM Active_Persons_for_TPs)) ")
			.append("UNION ")
			.append("SELECT Wochenprofil_ID ")
			.append("FROM Person_Schlossgruppen_Wochenprofil ")
			.append("WHERE Person_SGZ_ID IN ")
			.append("(SELECT ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE SchlossGr_ID IN ")
			.append("(SELECT SchlossGr_ID ")
			.append("FROM Schlossgruppe ")
			.append("WHERE Schloss_ID=").append(lock_id).append(") AND ")
			.append("Person_ID IN (SELECT * FROM Active_Persons_for_TPs)))")
			.toString ()
		;

		try
		{	dbloha.update(get_Active_Persons_for_TPs_String());
			ResultSet rs = dbloha.query(query_str);
			while (rs.next())
			{	array_for_wp_ids.add (new Integer (rs.getInt(1)));
			}

			dbloha.update("DROP VIEW Active_Persons_for_TPs IF EXISTS");
			dbloha.update("COMMIT");
		}
		catch (Exception e)
		{
			try{dbloha.update("DROP VIEW Active_Persons_for_TPs IF EXISTS");dbloha.update("COMMIT");}
			catch (Exception ee)
			{	throw
					new HSQLDB_Local_Model_Exception_1_5
					("problem_by_getting_weekprofiles_for_lock", ee)
				;
			}
			throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_getting_weekprofiles_for_lock", e)
			;
		}
		return array_for_wp_ids;
	}


	/**
	 * Lock-day counterpart of get_weekprofiles_for_lock, using the same temporary view and the
	 * same direct-plus-group union.
	 */
	public
	ArrayList
	get_yearprofiles_for_lock
	(	int lock_id
	)
		throws ModelException
	{
		ArrayList array_for_yp_ids = new ArrayList();

		String query_str
		= new StringBuilder
			("SELECT DISTINCT Sperrtagesprofil_ID FROM (")
			.append("SELECT Sperrtagesprofil_ID ")
			.append("FROM Person_Schloss_Sperrtagesprofil ")
			.append("WHERE Person_Schloss_ID IN ")
			.append("(SELECT ID FROM Person_Schloss_Zuordnung ")
			.append("WHERE Schloss_ID=").append(lock_id).append(" ")
			.append("AND Person_ID IN (SELECT * FROM Active_Persons_for_TPs)) ")
			.append("UNION ")
			.append("SELECT Sperrtagesprofil_ID ")
			.append("FROM Person_Schlossgruppen_Sperrtagesprofil ")
			.append("WHERE Person_SGZ_ID IN ")
			.append("(SELECT ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE SchlossGr_ID IN ")
			.append("(SELECT SchlossGr_ID ")
			.append("FROM Schlossgruppe ")
			.append("WHERE Schloss_ID=").append(lock_id).append(") AND ")
			.append("Person_ID IN (SELECT * FROM Active_Persons_for_TPs)))")
			.toString ()
		;

		try
		{	dbloha.update(get_Active_Persons_for_TPs_String());
			ResultSet rs = dbloha.query(query_str);
			while (rs.next())
			{	array_for_yp_ids.add (new Integer (rs.getInt(1)));
			}

			dbloha.update("DROP VIEW Active_Persons_for_TPs IF EXISTS");
			dbloha.update("COMMIT");
		}
		catch (Exception e)
		{
			try{dbloha.update("DROP VIEW Active_Persons_for_TPs IF EXISTS");dbloha.update("COMMIT");}
			catch (Exception ee)
			{	throw
					new HSQLDB_Local_Model_Exception_1_5
					("problem_by_getting_yearprofiles_for_lock", ee)
				;
			}
			throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_getting_yearprofiles_for_lock", e)
			;
		}
		return array_for_yp_ids;
	}




	/**
	 * Distinct ids of persons bound to the lock directly or through a group, sorted by Name and
	 * then Vorname. Only the ids are returned, as Integer values in a raw list.
	 */
	public ArrayList
	get_persons_ids_for_lock
	(	int lock_id
	)
		throws ModelException
	{
		assert (lock_id > 0);

		ArrayList persons_ids = new ArrayList();

		String query_str
		= new StringBuilder
			("SELECT DISTINCT Person_ID, Name, Vorname FROM ")
			.append("(SELECT Person_ID ")
			.append("FROM Person_Schloss_Zuordnung ")
			.append("WHERE Schloss_ID=").append(lock_id).append(" ")
			.append("UNION ")
			.append("SELECT Person_ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID ")
			.append("FROM Schlossgruppe ")
			.append("WHERE Schloss_ID=").append(lock_id).append(")) ")

			.append("LEFT JOIN (SELECT ID, Name, Vorname FROM Person) AS P ")
			.append("ON P.ID=Person_ID ")
			.append("ORDER BY Name, Vorname")
			.toString ()
		;

		try
		{

			ResultSet rs = dbloha.query(query_str);
			while (rs.next())
			{	persons_ids.add(rs.getInt(1));
			}
		}
		catch (Exception e)
		{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_get_persons_ids_for_lock", e)
			;
		}
		return persons_ids;
	}





	/**
	 * Binds a medium to a person after checking that the medium is non-null, the person id is
	 * positive and the medium type is 2 or 4. Type 2 is stored in Person_Schluessel_Zuordnung and
	 * type 4 in Person_Code_Zuordnung. Locks the person reaches are flagged in the same
	 * transaction as the insert.
	 */
	public void assign_medium_to_person
	(	Medium medium,
		int person_id
	)
		throws ModelException
	{
		if (medium==null)
		{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_medium_assigning",
					new Exception("medium must be != null")
				)
			;
		}

		if (person_id < 1)
		{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_medium_assigning",
					new Exception("person_id must be > 0")
				)
			;
		}

		// Anything other than type 2 or 4 is rejected here, before any security-area right is
		// touched.
		if (medium.get_type().get()!=2&&
			medium.get_type().get()!=4
		   )
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			(	"problem_by_medium_assigning",
				new Exception
				(	"medium type is unknown"
				)
			)
			;
		}


		ArrayList relations
		= get_person_security_areas_relations(person_id)
		;

		// rights the new medium cannot carry are reset
		if (relations!=null && relations.size() >0 )
		{
			// A throwaway medium of the right kind, used only to ask medium_can_have_rigts. It is
			// a key carrying this medium's id, name and type, or a code with fixed placeholder
			// fields.
			AccessMedium medium4_permission_check
			= (medium.get_type().get()==2)?
			new AccessKey
				(	medium.get_id(), medium.get_name(),
					medium.get_type(), null, null, null,
					"", null, null
				):
			new AccessCode
				(	0, "", "000000", true, "", null, null
				)
			;

			PersonSecurityArea_Relation p_sa_relation;
			for (int ii=0; ii<relations.size(); ii++)
			{
				p_sa_relation
				= (PersonSecurityArea_Relation)
				   relations.get(ii)
				;

				if (!SecurityAreasKindOfRights
					.medium_can_have_rigts
					(	medium4_permission_check,
						p_sa_relation.get_kind_of_rights().get()
					)
				   )
				{
					// A right the new medium cannot carry is reset to kind 0 and saved at once.
					// This happens before the insert transaction below, so a later failure there
					// does not bring the old kind back.
					p_sa_relation.set_kind_of_rights
					(	new SecurityAreasKindOfRights(0)
					);

					update_person_security_area_relation
					(	p_sa_relation
					);
				}
			}
		}

		String expression = null;

		if (medium.get_type().get()==2||
			medium.get_type().get()==3
		   )
		{
			expression
				= "INSERT INTO Person_Schluessel_Zuordnung "+
				  "VALUES("+person_id+", "+medium.get_id()+")"
			;
		}

		else
		if (medium.get_type().get()==4)
		{	expression
			= "INSERT INTO Person_Code_Zuordnung "+
			  "VALUES("+person_id+", "+medium.get_id()+")"
			;
		}

		if (expression != null)
		{
			// Flags every lock the person reaches directly or through a group, because the new
			// medium changes what those locks must hold.
			String expression2
			= new StringBuilder
			(	"UPDATE Schloss SET datas_are_modified=true, datas_are_loaded=false ")
				.append("WHERE ID IN ")
				.append("(SELECT DISTINCT(*) FROM ")
				.append("(SELECT Schloss_ID FROM Person_Schloss_Zuordnung ")
				.append("WHERE Person_ID=").append(person_id).append(" ")
				.append("UNION ")
				.append("SELECT Schloss_ID ")
				.append("FROM Schlossgruppe ")
				.append("WHERE SchlossGr_ID IN ")
				.append("(SELECT SchlossGr_ID ")
				.append("FROM Person_Schlossgruppen_Zuordnung ")
				.append("WHERE Person_ID=").append(person_id).append(")))")
				.toString()
			;

			HSQLDB_Local_Model_Exception_1_5
			my_exception = new HSQLDB_Local_Model_Exception_1_5
			(	"problem_by_medium_assigning",
				new Exception
				(	new StringBuilder
					("HSQLDB_Local_Model_1_5.assign_medium_to_person")
					.append("(medium:").append(medium.toString())
					.append(", person_id:").append(person_id).append(")")
					.toString()
				)
			)
			;

			try
			{
				int ret = dbloha.update(expression);
				if (ret==-1){throw my_exception;}

				ret = dbloha.update(expression2);
				if (ret==-1){throw my_exception;}
				dbloha.update("COMMIT");
				have_changes = true;
			}
			catch (Exception e)
			{	try{dbloha.update("ROLLBACK");}
				catch (Exception ee)
				{	throw
					new HSQLDB_Local_Model_Exception_1_5
					("problem_by_medium_assigning", ee)
					;
				}
				throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_medium_assigning", e);
			}
		}
		else
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			(	"problem_by_medium_assigning",
				new Exception
				(	new StringBuilder
					("HSQLDB_Local_Model_1_5.assign_medium_to_person")
					.append("(medium:").append(medium.toString())
					.append(", person_id:").append(person_id).append(")")
					.append(": medium is unknown.").toString()
				)
			)
			;
		}
	}




	/**
	 * Marks a code as deactivated when deactivated_on is non-null, and reactivates it when it is
	 * null. In both cases the evaluation units and locks of the persons holding the code are
	 * flagged first, all in one transaction.
	 */
	public void code_set_deactivated
	(	int code_id,
		Date deactivated_on
	)
		throws ModelException
	{
		if (code_id<1)
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			(	"problem_by_code_deactivation",
				new Exception("code_id must be > 0")
			)
			;
		}

		String expression
		= new StringBuilder
			("UPDATE Auswerteeinheit ")
			.append("SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN ")
			.append("(SELECT AE_ID FROM Alarm_Anlagen_Berechtigung WHERE Person_ID IN ")
			.append("(SELECT Person_ID FROM Person_Code_Zuordnung WHERE Code_ID=").append(code_id).append("))")
			.toString()
		;

		String expression2
		= new StringBuilder
			("UPDATE Schloss SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN ")
			.append("(SELECT DISTINCT(*) FROM ")
			.append("(SELECT Schloss_ID FROM Person_Schloss_Zuordnung WHERE Person_ID IN ")
			.append("(SELECT Person_ID FROM Person_Code_Zuordnung WHERE Code_ID=").append(code_id).append(") ")
			.append("UNION ")
			.append("SELECT Schloss_ID ")
			.append("FROM Schlossgruppe ")
			.append("WHERE SchlossGr_ID IN ")
			.append("(SELECT SchlossGr_ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE Person_ID IN ")
			.append("(SELECT Person_ID ")
			.append("FROM Person_Code_Zuordnung ")
			.append("WHERE Code_ID=").append(code_id).append("))))")
			.toString()
		;

		String expression3;
		// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff, which is pasted in
		// quotes. For example, noon on a given day becomes '…12:00:00.0'.
		if (deactivated_on != null)
		{	expression3
			= new StringBuilder
				("INSERT INTO Person_Code_Sperre ")
				.append("VALUES(").append(code_id).append(", '")
				.append(new Timestamp(deactivated_on.getTime())).append("')")
				.toString()
			;
		}

		else
		{	expression3
			= new StringBuilder
				("DELETE FROM Person_Code_Sperre")
				.append(" WHERE Code_ID=").append(code_id)
				.toString()
			;
		}

		if (_DEBUG_)
		{
			System.out.println(expression2);
		}

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_code_deactivation",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.code_set_deactivated")
				.append("(code_id:")
				.append(code_id).append(", deactivated_on:")
				.append
				(	(deactivated_on==null) ?
					"<null>":new Timestamp(deactivated_on.getTime()).toString()
				)
				.append(")")
				.toString()
		)
		)
		;

		try
		{	if (dbloha.update(expression)==-1)
		{	throw my_exception;}
		if (dbloha.update(expression2)==-1)
		{	throw my_exception;}
		if (dbloha.update(expression3)==-1)
		{	throw my_exception;}

		dbloha.update("COMMIT");
		have_changes = true;
		}
		catch (Exception e)
		{	try {dbloha.update ("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_code_deactivation", ee)
				;
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_code_deactivation", e)
			;
		}
	}




	/**
	 * Removes a code from its persons and stamps Deleted_on with the current time. Both flag
	 * updates run first, because they find units and locks through Person_Code_Zuordnung, whose
	 * rows for this code are deleted next.
	 */
	public
	void delete_code(int code_id)
		throws ModelException
	{
		if (code_id < 1)
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_code_deletion",
			 new Exception("code_id must be > 0")
			)
			;
		}

		String expression
		= new StringBuilder
			("UPDATE Auswerteeinheit ")
			.append("SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN ")
			.append("(SELECT AE_ID FROM Alarm_Anlagen_Berechtigung WHERE Person_ID IN ")
			.append("(SELECT Person_ID FROM Person_Code_Zuordnung WHERE Code_ID=").append(code_id).append("))")
			.toString ()
		;
		// Read once and used both for Deleted_on and for the exception text, so the two show the
		// same instant.
		Calendar c = Calendar.getInstance();

		String expression_
		= new StringBuilder
			("UPDATE Schloss ")
			.append("SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN ")
			.append("(SELECT DISTINCT(*) FROM ")
			.append("(SELECT Schloss_ID ")
			.append("FROM Person_Schloss_Zuordnung ")
			.append("WHERE Person_ID IN ")
			.append("(SELECT Person_ID FROM Person_Code_Zuordnung ")
			.append("WHERE Code_ID=").append(code_id).append(") ")
			.append("UNION ")
			.append("SELECT Schloss_ID ")
			.append("FROM Schlossgruppe ")
			.append("WHERE SchlossGr_ID IN ")
			.append("(SELECT SchlossGr_ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE Person_ID IN ")
			.append("(SELECT Person_ID ")
			.append("FROM Person_Code_Zuordnung ")
			.append("WHERE Code_ID=").append(code_id).append("))))")
			.toString ()
		;

		String expression2
		= new StringBuilder
			("DELETE FROM Person_Code_Zuordnung ")
			.append("WHERE Code_ID=").append(code_id).toString ()
		;

		// codes are only marked as deleted
		String expression3
		= new StringBuilder
			("UPDATE Code ")
			.append("SET Deleted_on='")
			.append(new Timestamp(c.getTime().getTime())).append("'")
			.append(" WHERE ID=").append(code_id)
			.toString ()
		;

		if (_DEBUG_)
		{	System.out.println(expression3);	}

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		("problem_by_code_deletion", new Exception
		(	new StringBuilder
			("HSQLDB_Local_Model_1_5.delete_code")
			.append("(code_id:")
			.append(code_id).append(", deleted_on:")
			.append(new Timestamp(c.getTime().getTime()))
			.append(")").toString())
		);
		try
		{	if (dbloha.update(expression)==-1)
		{	throw my_exception;}
		if (dbloha.update(expression_)==-1)
		{	throw my_exception;}
		if (dbloha.update(expression2)==-1)
		{	throw my_exception;}
		if (dbloha.update(expression3)==-1)
		{	throw my_exception;}
		dbloha.update("COMMIT");
		have_changes = true;
		}
		catch (Exception e)
		{	try{dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_code_deletion", ee)
				;
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_code_deletion", e)
			;
		}
	}


	/**
	 * Deletes a key. A programming key, one with a ProgrammierSchluessel row, resets Nummer and
	 * initialized on the locks and units it is linked to. An ordinary key flags the locks and
	 * units of the persons holding it. Both UPDATEs run before the DELETE and find their rows by
	 * key_id.
	 */
	public
	void delete_key(int key_id)
		throws ModelException
	{
		if (key_id < 1)
		{
			throw new HSQLDB_Local_Model_Exception_1_5
			("problem_by_key_deletion", new Exception("key_id must be > 0"));
		}

		HSQLDB_Local_Model_Exception_1_5
		my_exception
		= new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_key_deletion",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.delete_key(key_id:")
				.append(key_id).append(")").toString()
			)
		)
		;

		String query_str
		= "SELECT ID FROM ProgrammierSchluessel "+
		  "WHERE ID="+key_id
		;

		try
		{	ResultSet rs = dbloha.query(query_str);

			String expression, expression2;

			// a programming key resets the locks and evaluation units it initialized
			if (rs.next())
			{
				// Resetting Nummer to '0000' and initialized to false applies only to locks linked
				// to this programming key in ProgrammierSchluessel_Schloss.
				expression
					= "UPDATE Schloss "+
					  "SET Nummer='0000', initialized=false, "+
					  "datas_are_modified=true, "+
					  "datas_are_loaded=false "+
					  "WHERE ID IN (SELECT Schloss_ID "+
					  "FROM ProgrammierSchluessel_Schloss "+
					  "WHERE Schluessel_ID="+key_id+")"
				;

				expression2
					= "UPDATE Auswerteeinheit "+
					  "SET initialized=false, "+
					  "datas_are_modified=true, "+
					  "datas_are_loaded=false "+
					  "WHERE ID IN (SELECT AE_ID "+
					  "FROM ProgrammierSchluessel_AE "+
					  "WHERE Schluessel_ID="+key_id+")"
				;
			}

			else
			{	expression
				= new StringBuilder
					("UPDATE Schloss ")
					.append("SET datas_are_modified=true, datas_are_loaded=false ")
					.append("WHERE ID IN ")
					.append("(SELECT DISTINCT(*) FROM ")
					.append("(SELECT Schloss_ID ")
					.append("FROM Person_Schloss_Zuordnung ")
					.append("WHERE Person_ID IN ")
					.append("(SELECT Person_ID FROM Person_Schluessel_Zuordnung ")
					.append("WHERE Schluessel_ID=").append(key_id).append(") ")
					.append("UNION ")
					.append("SELECT Schloss_ID ")
					.append("FROM Schlossgruppe ")
					.append("WHERE SchlossGr_ID IN ")
					.append("(SELECT SchlossGr_ID ")
					.append("FROM Person_Schlossgruppen_Zuordnung ")
					.append("WHERE Person_ID IN ")
					.append("(SELECT Person_ID ")
					.append("FROM Person_Schluessel_Zuordnung ")
					.append("WHERE Schluessel_ID=").append(key_id).append("))))")
					.toString ()
				;

				expression2
				= new StringBuilder
					("UPDATE Auswerteeinheit ")
					.append("SET datas_are_modified=true, datas_are_loaded=false ")
					.append("WHERE ID IN ")
					.append("(SELECT AE_ID FROM Alarm_Anlagen_Berechtigung ")
					.append("WHERE Person_ID IN ")
					.append("(SELECT Person_ID FROM Person_Schluessel_Zuordnung ")
					.append("WHERE Schluessel_ID=").append(key_id).append("))")
					.toString ()
				;
			}

			// The key row is deleted last, after both flag updates have used the link tables.
			String expression3
			= new StringBuilder
				("DELETE FROM Schluessel ")
				.append("WHERE ID=").append(key_id).toString ()
			;

			int ret;

			ret = dbloha.update(expression);
			if (ret == -1){	throw my_exception;	}
			ret = dbloha.update(expression2);
			if (ret == -1){	throw my_exception;	}
			ret = dbloha.update(expression3);
			if (ret == -1){	throw my_exception;	}

			dbloha.update("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	try {dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_key_deletion", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_key_deletion", e);
		}
	}


	/**
	 * Deletes a lock-day profile. Locks using it, directly, through groups or through
	 * AutoZeitFunktions_SP, are flagged before the delete and have their lock-day counter
	 * recomputed after it.
	 */
	public void   delete_lockdaysprofile (int lockdays_profile_id)
		throws ModelException
	{
		assert (lockdays_profile_id > 0);

		// The union of three sources gives every lock that uses the profile. DISTINCT lists a lock
		// reached in two ways only once.
		String locks_w_profile
		= new StringBuilder
			("CREATE VIEW Locks_w_Profile ")
			.append("AS SELECT DISTINCT(*) FROM")
			.append("((SELECT Schloss_ID FROM Person_Schloss_Zuordnung")
			.append(" WHERE ID IN (SELECT Person_Schloss_ID FROM Person_Schloss_Sperrtagesprofil")
			.append(" WHERE Sperrtagesprofil_ID=").append(lockdays_profile_id).append(")) ")
			.append("UNION ")
			.append("(SELECT Schloss_ID FROM Schlossgruppe ")
			.append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE ID IN (SELECT Person_SGZ_ID FROM Person_Schlossgruppen_Sperrtagesprofil ")
			.append("WHERE Sperrtagesprofil_ID=").append(lockdays_profile_id).append("))) ")
			.append("UNION ")
			.append("(SELECT Schloss_ID FROM AutoZeitFunktions_SP WHERE SP_ID=").append(lockdays_profile_id).append("))")
			.toString ()
		;


		String notify_locks
		= "UPDATE Schloss SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN (SELECT * FROM Locks_w_Profile)";

		String expression
		= new StringBuilder
			("DELETE FROM Sperrtagesprofil ")
			.append("WHERE ID=").append(lockdays_profile_id).toString ()
		;

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_delete_lockdays_profile",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.delete_lockdaysprofile")
				.append("(lockdays_profile_id:")
				.append(lockdays_profile_id).append(")")
				.toString()
			)
		)
		;

		try
		{
			dbloha.update(locks_w_profile);

			// The flags are set and the locks read before the DELETE. Locks_w_Profile is a view, so
			// it is evaluated again on every use, and it finds the locks through rows that reference
			// the profile, which the DELETE's cascade removes.
			int ret = dbloha.update(notify_locks);
			if (ret == -1){	throw my_exception;	}

			ResultSet rs
					= dbloha.query("SELECT * FROM Locks_w_Profile");

			ret = dbloha.update(expression);
			if (ret == -1){	throw my_exception;	}

			// The recount runs after the DELETE, so the removed profile no longer counts. For
			// example, a lock using profiles 2 and 9 goes from 2 to 1 when 9 is deleted.
			while (rs.next()){update_yp_counter(rs.getInt(1));}

			// The view is dropped before the COMMIT. In the catch it is dropped before the
			// ROLLBACK, so a failed call does not block the next CREATE VIEW.
			dbloha.update("DROP VIEW Locks_w_Profile IF EXISTS");

			dbloha.update("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	try
			{	dbloha.update("DROP VIEW Locks_w_Profile IF EXISTS");
				dbloha.update("ROLLBACK");
			}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_delete_lockdays_profile", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_delete_lockdays_profile", e);
		}
	}


	/**
	 * Deletes one date of a lock-day profile and flags the locks using that profile. The view
	 * finds the profile through the date row, so it is evaluated before the DELETE removes that
	 * row. The profile itself stays, so no counter changes.
	 */
	public void delete_lockdaysprofiles_date (int date_id)
		throws ModelException
	{
		assert (date_id > 0);

		String locks_w_profile
		= new StringBuilder
			("CREATE VIEW Locks_w_Profile ")
			.append("AS SELECT DISTINCT(*) FROM")
			.append("((SELECT Schloss_ID FROM Person_Schloss_Zuordnung")
			.append(" WHERE ID IN (SELECT Person_Schloss_ID FROM Person_Schloss_Sperrtagesprofil")
			.append(" WHERE Sperrtagesprofil_ID")
			.append("=(SELECT SperrTagesProfil_ID FROM Sperrtagesprofil_Daten WHERE ID=")
			.append(date_id).append("))) ")
			.append("UNION ")
			.append("(SELECT Schloss_ID FROM Schlossgruppe ")
			.append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE ID IN (SELECT Person_SGZ_ID FROM Person_Schlossgruppen_Sperrtagesprofil ")
			.append("WHERE Sperrtagesprofil_ID")
			.append("=(SELECT SperrTagesProfil_ID FROM Sperrtagesprofil_Daten WHERE ID=")
			.append(date_id)
			.append(")))) ")
			.append("UNION ")
			.append("(SELECT Schloss_ID FROM AutoZeitFunktions_SP WHERE SP_ID=")
			.append("(SELECT SperrTagesProfil_ID FROM Sperrtagesprofil_Daten WHERE ID=")
			.append(date_id).append("))")
			.append(")")
			.toString ()
		;


		String notify_locks
		= "UPDATE Schloss SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN (SELECT * FROM Locks_w_Profile)";

		String expression
		= new StringBuilder
			("DELETE FROM Sperrtagesprofil_Daten ")
			.append("WHERE ID=").append(date_id).toString ()
		;


		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_delete_lockdayprofiles_date",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.delete_lockdayprofiles_date")
				.append("(date_id:").append(date_id).append(")")
				.toString()
			)
		)
		;
		try
		{
			dbloha.update(locks_w_profile);

			int ret = dbloha.update(notify_locks);
			if (ret == -1){	throw my_exception;	}

			ret = dbloha.update(expression);
			if (ret == -1){	throw my_exception;	}

			dbloha.update("DROP VIEW Locks_w_Profile IF EXISTS");

			dbloha.update("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	try
			{	dbloha.update("DROP VIEW Locks_w_Profile IF EXISTS");
				dbloha.update("ROLLBACK");
			}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_delete_lockdayprofiles_date", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_delete_lockdayprofiles_date", e);
		}
	}


	/**
	 * Deletes a person after flagging the alarm units and locks tied to them. Each unit's
	 * hat_Verknuepfungen is lowered by one, and each lock the person reached is recounted
	 * afterwards, in one transaction.
	 */
	public
	void delete_person(int person_id)
		throws ModelException
	{
		if (person_id < 1)
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_person_deletion",
			 new Exception("person_id must be > 0")
			)
			;
		}

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_person_deletion",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.delete_person")
				.append("(person_id:")
				.append(person_id).append(")")
				.toString()
			)
		)
		;

		// Decrements by exactly one per unit linked to the person. For example, a unit with 5
		// links goes to 4.
		String notify_areas
		= new StringBuilder
			("UPDATE Auswerteeinheit ")
			.append("SET datas_are_modified = true, ")
			.append("datas_are_loaded = false, ")
			.append("hat_Verknuepfungen = hat_Verknuepfungen - 1 ")
			.append("WHERE ID IN ")
			.append("(SELECT AE_ID FROM Alarm_Anlagen_Berechtigung WHERE Person_ID=").append(person_id).append(")")
			.toString ()
		;

		String locks_to_update
		= new StringBuilder
			("SELECT DISTINCT (*) FROM ")
			.append("(SELECT Schloss_ID FROM Person_Schloss_Zuordnung WHERE Person_ID=").append(person_id).append(" ")
			.append("UNION ")
			.append("SELECT Schloss_ID ")
			.append("FROM Schlossgruppe ")
			.append("WHERE SchlossGr_ID IN ")
			.append("(SELECT SchlossGr_ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE Person_ID=").append(person_id).append("))")
			.toString ()
		;

		try
		{	int ret = dbloha.update(notify_areas);
			if (ret == -1)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_person_deletion",
					new Exception
					(	new StringBuilder
						("HSQLDB_Local_Model_1_5.delete_person")
						.append("(person_id:")
						.append(person_id).append(")")
						.toString()
					)
				)
				;
			}

			// locks are collected before the person's bindings disappear
			ResultSet rs = dbloha.query(locks_to_update);
			ArrayList<Integer> list = new ArrayList<Integer> ();
			while (rs.next()) list.add(rs.getInt(1));
			rs.close();

			// The flag UPDATE is skipped when the person reached no lock. It reuses
			// locks_to_update as a subselect, so it must run before the person's rows go.
			if (list.size() >  0)
			{
				String notify_locks
				= new StringBuilder
					("UPDATE Schloss ")
					.append("SET datas_are_modified = true, ")
					.append("datas_are_loaded = false WHERE ID IN ")
					.append("(").append(locks_to_update).append(")")
					.toString ()
				;

				ret = dbloha.update(notify_locks);
				if (ret == -1){	throw my_exception;	}
			}

			ret = dbloha.update
			(	new StringBuilder
				("DELETE FROM Person WHERE ID=")
				.append(person_id).toString ()
			);

			if (ret == -1){	throw my_exception;	}

			if (list!=null)
			{
				// The recounts use the ids collected before the DELETE, because the person's
				// bindings can no longer lead to these locks afterwards.
				for(int ii=0; ii<list.size(); ii++)
				{
					int id = list.get(ii).intValue();
					update_lock_bindings_counter(id);
					update_wp_counter(id);
					update_yp_counter(id);
				}
			}

			dbloha.update("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	try {dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw new HSQLDB_Local_Model_Exception_1_5
				("problem_by_person_deletion", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_person_deletion", e);
		}
	}


	/**
	 * Week-profile counterpart of delete_lockdaysprofile. It flags locks using the profile,
	 * directly, through groups or through AutoZeitFunktions_WP, then deletes the profile and
	 * recounts week profiles on those locks.
	 */
	public void delete_weekprofile (int weekprofile_id)
		throws ModelException
	{
		assert (weekprofile_id > 0);


		String locks_w_profile
		= new StringBuilder
			("CREATE VIEW Locks_w_Profile ")
			.append("AS SELECT DISTINCT(*) FROM")
			.append("((SELECT Schloss_ID FROM Person_Schloss_Zuordnung")
			.append(" WHERE ID IN (SELECT Person_Schloss_ID FROM Person_Schloss_Wochenprofil")
			.append(" WHERE Wochenprofil_ID=").append(weekprofile_id).append(")) ")
			.append("UNION ")
			.append("(SELECT Schloss_ID FROM Schlossgruppe ")
			.append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE ID IN (SELECT Person_SGZ_ID FROM Person_Schlossgruppen_Wochenprofil ")
			.append("WHERE Wochenprofil_ID=").append(weekprofile_id).append("))) ")
			.append("UNION ")
			.append("(SELECT Schloss_ID FROM AutoZeitFunktions_WP WHERE WP_ID=").append(weekprofile_id).append("))")
			.toString ()
		;


		String notify_locks
		= "UPDATE Schloss SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN (SELECT * FROM Locks_w_Profile)";

		String expression
		= new StringBuilder
			("DELETE FROM Wochenprofil ")
			.append("WHERE ID=").append(weekprofile_id).toString ()
		;

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_delete_weekprofile",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.delete_weekprofile")
				.append("(weekprofile_id:")
				.append(weekprofile_id).append(")")
				.toString()
			)
		)
		;
		try
		{

			dbloha.update(locks_w_profile);

			int ret = dbloha.update(notify_locks);
			if (ret == -1){	throw my_exception;	}

			// read before the DELETE, whose cascade empties the view
			ResultSet rs
					= dbloha.query("SELECT * FROM Locks_w_Profile");

			ret = dbloha.update(expression);
			if (ret == -1){	throw my_exception;	}

			// For example, a lock using week profiles 1 and 4 goes from 2 to 1 when profile 4 is
			// deleted.
			while (rs.next()){update_wp_counter(rs.getInt(1));}

			dbloha.update("DROP VIEW Locks_w_Profile IF EXISTS");

			dbloha.update("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	try
			{	dbloha.update("DROP VIEW Locks_w_Profile IF EXISTS");
				dbloha.update("ROLLBACK");
			}
			catch (Exception ee)
			{	throw
					new HSQLDB_Local_Model_Exception_1_5
					("problem_by_delete_weekprofile", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_delete_weekprofile", e);
		}
	}


	/**
	 * Adds a date to a lock-day profile and flags every lock that uses the profile, in one
	 * transaction. Counters stay as they are, since the set of profiles on each lock does not
	 * change.
	 */
	public void insert_lockdaysprofiles_date
	(	int lockdays_profile_id,
		LockDaysDate date
	)
		throws ModelException
	{
		assert (lockdays_profile_id > 0);
		assert (date != null);

		// Single quotes in the description are doubled so the SQL literal stays closed: "Founder's
		// day" becomes 'Founder''s day'. A null description turns into the text "null" through
		// String.valueOf.
		String expression
		= new StringBuilder
			("INSERT INTO Sperrtagesprofil_Daten ")
			.append("VALUES(null, ").append(" ")
			.append(lockdays_profile_id).append(", '")
			.append(date.dateToString(1, "-")).append("', '")
			.append(String.valueOf(date.get_description()).replace("'", "''")).append("')")
			.toString ()
		;

		if (_DEBUG_) System.out.println(expression);

		String locks_w_profile
		= new StringBuilder
			("SELECT DISTINCT(*) FROM")
			.append("((SELECT Schloss_ID FROM Person_Schloss_Zuordnung")
			.append(" WHERE ID IN (SELECT Person_Schloss_ID FROM Person_Schloss_Sperrtagesprofil")
			.append(" WHERE Sperrtagesprofil_ID=").append(lockdays_profile_id).append(")) ")
			.append("UNION ")
			.append("(SELECT Schloss_ID FROM Schlossgruppe ")
			.append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE ID IN (SELECT Person_SGZ_ID FROM Person_Schlossgruppen_Sperrtagesprofil ")
			.append("WHERE Sperrtagesprofil_ID=").append(lockdays_profile_id).append("))) ")
			.append("UNION ")
			.append("(SELECT Schloss_ID FROM AutoZeitFunktions_SP WHERE SP_ID=").append(lockdays_profile_id).append("))")
			.toString ()
		;



		// Here the lock set is an inline subselect, not a view, so nothing has to be dropped
		// afterwards.
		String notify_locks
		= new StringBuilder
			("UPDATE Schloss ")
			.append("SET datas_are_modified=true, datas_are_loaded=false ")
			.append("WHERE ID IN ")
			.append("(").append(locks_w_profile).append(")")
			.toString ()
		;

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_insert_lockdaysprofiles_date",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.insert_lockdaysprofiles_date")
			   .append("(lockdays_profile_id:")
			   .append(lockdays_profile_id).append(" date:")
			   .append(date).append(", description:")
			   .append(date.get_description()).append(")")
			   .toString()
			)
		)
		;

		try
		{	int ret = dbloha.update(expression);
			if (ret == -1){	throw my_exception;	}

			ret = dbloha.update(notify_locks);
			if (ret == -1){	throw my_exception;	}

			dbloha.update("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	try {dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_insert_lockdaysprofiles_date", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_insert_lockdaysprofiles_date", e);
		}
	}


	/**
	 * Key counterpart of code_set_deactivated. It flags alarm units and locks of the persons
	 * holding the key, then inserts a Person_Schluessel_Sperre row for a non-null date or deletes
	 * it for null.
	 */
	public
	void key_set_deactivated
	(	int key_id,
		Date deactivated_on
	)
		throws ModelException
	{
		if (key_id<1)
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_key_deactivation", new Exception("key_id must be > 0"));
		}

		String expression
		= new StringBuilder
			("UPDATE Auswerteeinheit ")
			.append("SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN ")
			.append("(SELECT AE_ID FROM Alarm_Anlagen_Berechtigung WHERE Person_ID IN ")
			.append("(SELECT Person_ID FROM Person_Schluessel_Zuordnung WHERE Schluessel_ID=")
			.append(key_id).append("))")
			.toString ()
		;

		String expression1
		= new StringBuilder
			("UPDATE Schloss SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN ")
			.append("(SELECT DISTINCT(*) FROM (SELECT Schloss_ID FROM Person_Schloss_Zuordnung ")
			.append("WHERE Person_ID IN (SELECT Person_ID FROM Person_Schluessel_Zuordnung ")
			.append("WHERE Schluessel_ID=").append(key_id).append(") ")
			.append("UNION SELECT Schloss_ID FROM Schlossgruppe ")
			.append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID ")
			.append("FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE Person_ID IN (SELECT Person_ID ")
			.append("FROM Person_Schluessel_Zuordnung ")
			.append("WHERE Schluessel_ID=").append(key_id).append("))))")
			.toString ()
		;

		String expression2;

		if (deactivated_on != null)
		{	expression2
			= new StringBuilder
				("INSERT INTO Person_Schluessel_Sperre ")
				.append("VALUES(").append(key_id).append(", '")
				.append(new Timestamp(deactivated_on.getTime())).append("')")
				.toString ()
			;
		}

		else
		{
			expression2
			= new StringBuilder
				("DELETE FROM Person_Schluessel_Sperre ")
				.append("WHERE Schluessel_ID=").append(key_id)
				.toString ()
			;
		}

		if (_DEBUG_)
		{	System.out.println(expression2);	}

		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_key_deactivation",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.key_set_deactivated")
				.append("(key_id:")
				.append(key_id).append(", deactivated_on:")
				.append(deactivated_on==null?"<null>":new Timestamp(deactivated_on.getTime()).toString())
				.append(")").toString()
			)
		)
		;

		try
		{	if (dbloha.update(expression)==-1){	throw my_exception;}
			if (dbloha.update(expression1)==-1){	throw my_exception;}
			if (dbloha.update(expression2)==-1){	throw my_exception;}

			dbloha.update("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	try {dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_key_deactivation", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_key_deactivation", e);
		}
	}


	/**
	 * Removes the person's medium mapping and flags the person's alarm units and locks. Types 2
	 * and 3 delete key mappings and type 4 deletes code mappings. It throws when the person has no
	 * medium or an unknown type.
	 */
	public
	void revoke_persons_medium(int person_id)
		throws ModelException
	{
		if (person_id<1)
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_medium_revoking", new Exception("person_id must be > 0"));
		}

		Medium medium	= get_persons_medium (person_id);
		if (medium!=null)
		{
			String expression = null;

			if (medium.get_type().get()==2||
				medium.get_type().get()==3
			   )
			{
				expression
				= new StringBuilder
					("DELETE FROM Person_Schluessel_Zuordnung ")
					.append("WHERE Person_ID=").append(person_id)
					.toString ()
				;
			}

			else
			if (medium.get_type().get()==4)
			{
				expression
				= new StringBuilder
					("DELETE FROM Person_Code_Zuordnung ")
					.append("WHERE Person_ID=").append(person_id)
					.toString ()
				;
			}

			else
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_medium_revoking",
					new Exception("medium type unknown")
				)
				;
			}

			if (expression != null)
			{
				String expression2
				= new StringBuilder
					("UPDATE Schloss SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN ")
					.append("(SELECT DISTINCT(*) FROM (SELECT Schloss_ID FROM Person_Schloss_Zuordnung ")
					.append("WHERE Person_ID=").append(person_id).append(" ")
					.append("UNION ")
					.append("SELECT Schloss_ID ")
					.append("FROM Schlossgruppe ")
					.append("WHERE SchlossGr_ID IN ")
					.append("(SELECT SchlossGr_ID ")
					.append("FROM Person_Schlossgruppen_Zuordnung ")
					.append("WHERE Person_ID=").append(person_id).append(")))")
					.toString()
				;

				String expression3
				= new StringBuilder
					("UPDATE Auswerteeinheit ")
					.append("SET datas_are_modified=true, datas_are_loaded=false WHERE ID IN ")
					.append("(SELECT AE_ID FROM Alarm_Anlagen_Berechtigung WHERE Person_ID=").append(person_id).append(")")
					.toString()
				;

				HSQLDB_Local_Model_Exception_1_5
				my_exception = new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_medium_revoking",
					new Exception
					(	new StringBuilder
						("HSQLDB_Local_Model_1_5.revoke_persons_medium")
						.append("(person_id:")
						.append(person_id).append(")")
						.toString()
					)
				)
				;


				// The flags are found through person_id, not through the mapping, so running them
				// before the DELETE does not depend on the mapping still existing.
				try
				{
					int ret = dbloha.update(expression3);
					if (ret == -1){	throw my_exception;}
					ret = dbloha.update(expression2);
					if (ret == -1){	throw my_exception;}
					ret = dbloha.update(expression);
					if (ret == -1){	throw my_exception;}

					dbloha.update("COMMIT");
					have_changes = true;
				}
				catch (Exception e)
				{	try{dbloha.update ("ROLLBACK");}
					catch (Exception ee)
					{	throw
						new HSQLDB_Local_Model_Exception_1_5
						("problem_by_medium_revoking", ee)
						;
					}
					throw
					new HSQLDB_Local_Model_Exception_1_5
					("problem_by_medium_revoking", e)
					;
				}
			}

			else
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_medium_revoking",
					new Exception
					(	new StringBuilder
						("HSQLDB_Local_Model_1_5.revoke_persons_medium")
						.append("(person_id:")
						.append(person_id)
						.append("): person has an unknown medium").toString()
					)
				)
				;
			}
		}

		else
		{	throw
			new HSQLDB_Local_Model_Exception_1_5
			(	"problem_by_medium_revoking",
				new Exception
				(	new StringBuilder
					("HSQLDB_Local_Model_1_5.revoke_persons_medium")
					.append("(person_id:")
					.append(person_id)
					.append("): person has'nt a medium").toString()
				)
			)
			;
		}
	}


	/**
	 * Writes a week profile's time slots day by day. Each weekday row is deleted, updated or
	 * inserted to match the timemap, and after any change the locks using the profile are flagged
	 * and the work is committed. Each day is committed on its own, so a failure on day 5 leaves
	 * days 1 to 4 saved.
	 */
	public void set_timemap_for_weekprofile
	(	int weekprofile_id,
		WeekProfileTimeMap timemap
	)
		throws ModelException
	{
		assert (weekprofile_id > 0);
		assert (timemap != null);

		String select_tmpl
		= new StringBuilder
			("SELECT COUNT(ID) FROM Wochenprofiltag")
			.append(" WHERE WochenProfil_ID=").append(weekprofile_id)
			.append(" AND Wochentag_ID=")
			.toString ()
		;

		String insert_tmpl
		= "INSERT INTO Wochenprofiltag VALUES(null, ";

		String delete_tmpl
		= new StringBuilder
			("DELETE FROM Wochenprofiltag ")
			.append("WHERE WochenProfil_ID=").append(weekprofile_id)
			.append(" AND Wochentag_ID=")
			.toString ()
		;

		String update_tmpl
		= "UPDATE Wochenprofiltag SET Zutritt_von1=";

		// modified is never reset inside the loop, so once any day changed, every later day also
		// flags the locks and commits.
		int ret = 0; boolean modified = false;

		// weekdays 1..7, times stored as hours*100+minutes
		for (int ii=1; ii<8; ii++)
		{
			String select_str = select_tmpl+ii;

			try
			{	ResultSet rs = dbloha.query(select_str);
				rs.next();
				int amount = rs.getInt(1);

				// The database numbers weekdays 1 to 7, while the timemap is indexed from 0. For
				// example, Wochentag_ID 1 reads timemap day 0.
				int day = ii-1;

				Time_ from1 = timemap.get_time(day, 0, true);
				Time_ to1   = timemap.get_time(day, 0, false);
				Time_ from2 = timemap.get_time(day, 1, true);
				Time_ to2   = timemap.get_time(day, 1, false);

				if (amount > 0)
				{
					// A stored day whose two from-times are both null is deleted rather than kept
					// with empty slots.
					if(from1 == null && from2 == null)
					{
						String delete_str
						= new StringBuilder(delete_tmpl).append(ii).toString();

						ret = dbloha.update(delete_str);
						modified = true;
					}

					else
					{
						String time1;
						// A null from-time writes NULL for both columns of that slot. A non-null
						// from-time needs a non-null to-time of the same slot, or a
						// NullPointerException occurs, which the catch wraps. For example, 7:30 to
						// 17:05 is stored as 730 and 1705.
						if	(from1 == null)
						time1 = "null, Zutritt_bis1=null";
						else
						time1 = new StringBuilder
							(String.valueOf(from1.get_hours()*100+from1.get_minutes()))
							.append(", Zutritt_bis1=")
							.append(to1.get_hours()*100+to1.get_minutes())
							.toString();

						String time2;
						if (from2 == null)
						time2 = "null, Zutritt_bis2=null";
						else
						time2 = new StringBuilder
							(String.valueOf(from2.get_hours()*100+from2.get_minutes()))
							.append(", Zutritt_bis2=")
							.append(to2.get_hours()*100+to2.get_minutes())
							.toString();

						String update_str
						= new StringBuilder
							(update_tmpl)
							.append(time1)
							.append(", Zutritt_von2=")
							.append(time2)
							.append(" WHERE WochenProfil_ID=")
							.append(weekprofile_id)
							.append(" AND Wochentag_ID=")
							.append(ii)
							.toString()
						;

						ret = dbloha.update(update_str);
						modified = true;
					}
				}

				else if(from1 != null || from2 != null)
				{
					String time1;
					if (from1 == null)
					time1 = "null, null";

					else
					time1 = new StringBuilder
						(String.valueOf(from1.get_hours()*100+from1.get_minutes()))
						.append(", ")
						.append(to1.get_hours()*100+to1.get_minutes())
						.toString();

					String time2;
					if (from2 == null)
					time2 = "null, null";

					else
					time2 = new StringBuilder
						(String.valueOf(from2.get_hours()*100+from2.get_minutes()))
						.append(", ")
						.append(to2.get_hours()*100+to2.get_minutes())
						.toString();

					String insert_str
					= new StringBuilder
						(insert_tmpl)
						.append(weekprofile_id)
						.append(", ")
						.append(ii)
						.append(", ")
						.append(time1)
						.append(", ")
						.append(time2)
						.append(")")
						.toString()
					;

					ret = dbloha.update(insert_str);
					modified = true;
				}

				HSQLDB_Local_Model_Exception_1_5
				my_exception = new HSQLDB_Local_Model_Exception_1_5
				(	"problem_by_set_timemap_for_weekprofile",
					new Exception
					(	new StringBuilder
						("HSQLDB_Local_Model_1_5.set_timemap_for_weekprofile")
						.append("(weekprofile_id:")
						.append(weekprofile_id).append(", timemap:\n")
						.append(timemap).append(")").toString()
					)
				)
				;


				// Only the value from the last statement on this day is checked, since ret is
				// overwritten by each update.
				if (ret == -1){	throw my_exception; }

				if (modified)
				{
					String locks_w_profile
					= new StringBuilder
						("SELECT DISTINCT(*) FROM")
						.append("((SELECT Schloss_ID FROM Person_Schloss_Zuordnung")
						.append(" WHERE ID IN (SELECT Person_Schloss_ID FROM Person_Schloss_Wochenprofil")
						.append(" WHERE Wochenprofil_ID=").append(weekprofile_id).append(")) ")
						.append("UNION ")

						.append("(SELECT Schloss_ID FROM Schlossgruppe ")
						.append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID FROM Person_Schlossgruppen_Zuordnung ")
						.append("WHERE ID IN (SELECT Person_SGZ_ID FROM Person_Schlossgruppen_Wochenprofil ")
						.append("WHERE Wochenprofil_ID=").append(weekprofile_id).append("))) ")
						.append("UNION ")
						.append("(SELECT Schloss_ID FROM AutoZeitFunktions_WP WHERE WP_ID=")
						.append(weekprofile_id).append("))")
						.toString ()
					;

					String notify_locks
					= new StringBuilder
						("UPDATE Schloss ")
						.append("SET datas_are_modified=true, datas_are_loaded=false ")
						.append("WHERE ID IN ")
						.append("(").append(locks_w_profile).append(")")
						.toString()
					;

					ret = dbloha.update(notify_locks);
					if (ret == -1){	throw my_exception;	}

					dbloha.update("COMMIT");
					have_changes = true;
				}
			}
			catch (Exception e)
			{	try{dbloha.update("ROLLBACK");}
				catch (Exception ee)
				{	throw
						new HSQLDB_Local_Model_Exception_1_5
						("problem_by_set_timemap_for_weekprofile", ee)
					;
				}
				throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_set_timemap_for_weekprofile", e)
				;
			}
		}
	}


	/**
	 * Rewrites the date and description of one lock-day date and flags the locks whose profile
	 * owns it. The flags are set first, while the date row still points to that profile. Counters
	 * are not touched, since no profile is added or removed.
	 */
	public void update_lockdaysprofiles_date(LockDaysDate date)
		throws ModelException
	{
		assert (date != null);

		String locks_w_profile
		= new StringBuilder
			("SELECT DISTINCT(*) FROM")
			.append("((SELECT Schloss_ID FROM Person_Schloss_Zuordnung")
			.append(" WHERE ID IN (SELECT Person_Schloss_ID FROM Person_Schloss_Sperrtagesprofil")
			.append(" WHERE Sperrtagesprofil_ID")
			.append("=(SELECT SperrTagesProfil_ID FROM Sperrtagesprofil_Daten WHERE ID=").append(date.get_ID()).append("))) ")
			.append("UNION ")
			.append("(SELECT Schloss_ID FROM Schlossgruppe ")
			.append("WHERE SchlossGr_ID IN (SELECT SchlossGr_ID FROM Person_Schlossgruppen_Zuordnung ")
			.append("WHERE ID IN (SELECT Person_SGZ_ID FROM Person_Schlossgruppen_Sperrtagesprofil ")
			.append("WHERE Sperrtagesprofil_ID=")
			.append("(SELECT SperrTagesProfil_ID FROM Sperrtagesprofil_Daten WHERE ID=").append(date.get_ID()).append(")))) ")
			.append("UNION ")

			.append("(SELECT Schloss_ID FROM AutoZeitFunktions_SP WHERE SP_ID=")
			.append("(SELECT SperrTagesProfil_ID FROM Sperrtagesprofil_Daten WHERE ID=")
			.append(date.get_ID()).append(")))")
			.toString ()
		;

		String notify_locks
		= new StringBuilder
			("UPDATE Schloss ").append("SET datas_are_modified=true, datas_are_loaded=false")
			.append(" WHERE ID IN ")
			.append("(").append(locks_w_profile).append(")")
			.toString ()
		;

		// Quotes in the description are doubled as in insert_lockdaysprofiles_date.
		String expression
		= new StringBuilder
			("UPDATE Sperrtagesprofil_Daten ")
			.append("SET Datum='")
			.append(date.dateToString(1, "-")).append("', ")
			.append("Beschreibung='").append(String.valueOf(date.get_description()).replace("'", "''")).append("' ")
			.append("WHERE ID=").append(date.get_ID())
			.toString ()
		;


		HSQLDB_Local_Model_Exception_1_5
		my_exception = new HSQLDB_Local_Model_Exception_1_5
		(	"problem_by_updating_lockdaysprofile_date",
			new Exception
			(	new StringBuilder
				("HSQLDB_Local_Model_1_5.update_lockdayprofiles_date")
				.append("(date:")
				.append(date)
				.append(")").toString()
			)
		)
		;
		try
		{	int ret = dbloha.update(notify_locks);
			if (ret == -1)	{throw my_exception;}

			ret = dbloha.update(expression);
			if (ret == -1){	throw my_exception;	}

			dbloha.update("COMMIT");
			have_changes = true;
		}
		catch (Exception e)
		{	try {dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
				new HSQLDB_Local_Model_Exception_1_5
				("problem_by_updating_lockdaysprofile_date", ee);
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_updating_lockdaysprofile_date", e);
		}
	}



	/**
	 * Lists the person bindings that reach one lock. Group bindings come first and direct bindings
	 * second, each sorted by person name. permanentable is true for persons with a key and no
	 * code. Query errors are only printed, so the caller may get a partial or empty list.
	 */
	public
	ArrayList <Lock_Persons_Permission>
	get_lock_persons_permissions(int lock_id)
		throws ModelException
	{
		assert (lock_id > 0);

		ArrayList <Lock_Persons_Permission>
		persons_permissions	= new ArrayList <Lock_Persons_Permission> ();

		// bindings via lock groups, unless the person is bound to the lock directly
		String querry_str
		= new StringBuilder
			("SELECT Z.ID, Z.Person_ID, ZF.hat_ZF, W.Wochenprofil_ID, ")
			.append("T.Sperrtagesprofil_ID, EMA.ist_EMA_kompatibel, ")
			.append("CASE COALESCE(PPP.Perm, 0) WHEN 0 THEN FALSE ELSE TRUE ")
			.append("END AS permanentable, Z.Permanent ")
			.append("FROM Person_Schlossgruppen_Zuordnung AS Z ")


			.append("LEFT JOIN (SELECT SchlossGr_ID, Schloss_ID ")
			.append("FROM Schlossgruppe ")
			.append("WHERE Schloss_ID=").append(lock_id).append(") AS SG ")
			.append("ON SG.SchlossGr_ID=Z.SchlossGr_ID ")


			.append("LEFT JOIN (SELECT DISTINCT SG.SchlossGr_ID, ")
			.append("CASE COALESCE(SZF.ID, 0) WHEN 0 THEN FALSE ELSE TRUE END ")
			.append("AS hat_ZF ")
			.append("FROM Schlossgruppe AS SG ")
			.append("LEFT JOIN Schloesser_mit_ZF AS SZF ")
			.append("ON SG.Schloss_ID=SZF.ID ")
			.append("WHERE SG.Schloss_ID=").append(lock_id).append(") AS ZF ")
			.append("ON Z.SchlossGr_ID=ZF.SchlossGr_ID ")


			.append("LEFT JOIN Person_Schlossgruppen_Wochenprofil AS W ")
			.append("ON W.Person_SGZ_ID=Z.ID ")
			.append("LEFT JOIN Person_Schlossgruppen_Sperrtagesprofil AS T ")
			.append("ON T.Person_SGZ_ID=Z.ID ")


			.append("LEFT JOIN (SELECT DISTINCT SG.SchlossGr_ID, S.ist_EMA_kompatibel ")
			.append("FROM Schlossgruppe AS SG ")
			.append("LEFT JOIN Schloss AS S ")
			.append("ON SG.Schloss_ID=S.ID ")
			.append("WHERE SG.Schloss_ID=").append(lock_id).append(") AS EMA ")
			.append("ON Z.SchlossGr_ID=EMA.SchlossGr_ID ")


			.append("LEFT JOIN (SELECT P.ID, P.Name, P.Vorname, Q.ID AS perm ")
			.append("FROM Person AS P ")
			.append("LEFT JOIN (SELECT PP.ID ")
			.append("FROM Person AS PP ")
			.append("LEFT JOIN Person_Code_Zuordnung AS C ")
			.append("ON PP.ID=C.Person_ID ")
			.append("LEFT JOIN Person_Schluessel_Zuordnung AS K ")
			.append("ON PP.ID=K.Person_ID ")
			.append("WHERE K.Person_ID IS NOT NULL AND C.Person_ID IS NULL) AS Q ")
			.append("ON P.ID=Q.ID) AS PPP ")
			.append("ON PPP.ID=Z.Person_ID ")


			.append("WHERE SG.Schloss_ID=").append(lock_id).append(" ")

			.append("AND SG.Schloss_ID NOT IN ")
			.append("(SELECT Schloss_ID ")
			.append("FROM Person_Schloss_Zuordnung ")
			.append("WHERE Person_ID=Z.Person_ID) ")

			.append("ORDER BY PPP.Name, PPP.Vorname")
			.toString ()
		;





		// Direct bindings of the lock. hat_ZF is TRUE when the lock has a Schloesser_mit_ZF row,
		// and the EMA flag comes from the lock itself.
		String	querry_str2
		= new StringBuilder
			("SELECT Z.ID, Z.Person_ID, ZF.hat_ZF, W.Wochenprofil_ID, ")
			.append("T.Sperrtagesprofil_ID, S.ist_EMA_kompatibel, ")
			.append("CASE COALESCE(PPP.Perm, 0) WHEN 0 THEN FALSE ELSE TRUE END ")
			.append("AS permanentable, Z.Permanent ")
			.append("FROM Person_Schloss_Zuordnung AS Z ")
			.append("LEFT JOIN Schloss AS S ")
			.append("ON Z.Schloss_ID=S.ID ")

			.append("LEFT JOIN (SELECT S.ID, ")
			.append("CASE COALESCE(SZF.ID, 0) WHEN 0 THEN FALSE ELSE TRUE END ")
			.append("AS hat_ZF ")
			.append("FROM Schloss AS S ")
			.append("LEFT JOIN Schloesser_mit_ZF AS SZF ")
			.append("ON S.ID=SZF.ID) AS ZF ")
			.append("ON Z.Schloss_ID=ZF.ID ")

			.append("LEFT JOIN Person_Schloss_Wochenprofil AS W ")
			.append("ON W.Person_Schloss_ID=Z.ID ")
			.append("LEFT JOIN Person_Schloss_Sperrtagesprofil AS T ")
			.append("ON T.Person_Schloss_ID=Z.ID ")

			.append("LEFT JOIN (SELECT P.ID, P.Name, P.Vorname, Q.ID AS perm ")
			.append("FROM Person AS P ")
			.append("LEFT JOIN (SELECT PP.ID ")
			.append("FROM Person AS PP ")
			.append("LEFT JOIN Person_Code_Zuordnung AS C ")
			.append("ON PP.ID=C.Person_ID ")
			.append("LEFT JOIN Person_Schluessel_Zuordnung AS K ")
			.append("ON PP.ID=K.Person_ID ")
			.append("WHERE K.Person_ID IS NOT NULL AND C.Person_ID IS NULL) AS Q ")
			.append("ON P.ID=Q.ID) AS PPP ")
			.append("ON PPP.ID=Z.Person_ID ")

			.append("WHERE Z.Schloss_ID=").append(lock_id).append(" ")


			.append("ORDER BY PPP.Name, PPP.Vorname")
			.toString ()
		;

		ResultSet rs;

		try
		{
			rs = dbloha.query(querry_str);

			// Column order matches querry_str2, so both loops build the same nine-argument
			// permission.
			while(rs.next())
			persons_permissions.add
			(	new Lock_Persons_Permission
				(	rs.getInt(1),
					(byte) 1,
					rs.getInt(2),
					rs.getBoolean(3),
					rs.getInt(4),
					rs.getInt(5),
					rs.getBoolean(6),
					rs.getBoolean(7),
			   rs.getBoolean(8)
				)
			);

			rs = dbloha.query(querry_str2);

			while(rs.next())
			persons_permissions.add
			(	new Lock_Persons_Permission
				(	rs.getInt(1),
					(byte) 1,
					rs.getInt(2),
					rs.getBoolean(3),
					rs.getInt(4),
					rs.getInt(5),
					rs.getBoolean(6),
					rs.getBoolean(7),
			   rs.getBoolean(8)
				)
			);

		}
		catch (Exception e)
		{
				// Swallowed after printing. Whatever rows were added before the failure are still
				// returned.
				e.printStackTrace();
		}







		if (_DEBUG_)
		{
			System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAA");
			for (int ii=0; ii<persons_permissions.size(); ii++)
			System.out.println(persons_permissions.get(ii));
			System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAA");
		}
		return persons_permissions;
	}


	/**
	 * Lists the person bindings to one group, sorted by person name. hat_ZF is TRUE when at least
	 * one member lock has a Schloesser_mit_ZF row, and the EMA flag when at least one member is
	 * compatible. Errors are printed and the list built so far is returned.
	 */
	public
	ArrayList <Lock_Persons_Permission>
	get_lockgroup_persons_permissions(int lockgroup_id)
		throws ModelException
	{
		assert (lockgroup_id > 0);

		ArrayList <Lock_Persons_Permission>
		persons_permissions	= new ArrayList <Lock_Persons_Permission> ();

		String querry_str
		= new StringBuilder
			("SELECT Z.ID, Z.Person_ID, ZF.hat_ZF, W.Wochenprofil_ID, ")
			.append("T.Sperrtagesprofil_ID, EMA.ist_EMA_kompatibel, ")
			.append("CASE COALESCE(PPP.Perm, 0) ")
			.append("WHEN 0 THEN FALSE ELSE TRUE END AS permanentable, ")
			.append("Z.Permanent ")
			.append("FROM Person_Schlossgruppen_Zuordnung AS Z ")


			.append("LEFT JOIN (SELECT ")
			.append	(lockgroup_id).append(" AS SchlossGr_ID, ")
			.append	("CASE COALESCE(AAA, 0) ")
			.append	("WHEN 0 THEN FALSE ELSE TRUE END AS hat_ZF ")
			.append("FROM (SELECT COUNT(SZF.ID) AS AAA ")
			.append("FROM Schlossgruppe AS SG ")
			.append("LEFT JOIN Schloesser_mit_ZF AS SZF ")
			.append("ON SG.Schloss_ID=SZF.ID ")
			.append("WHERE SG.SchlossGr_ID=").append(lockgroup_id).append(" AND SZF.ID IS NOT NULL)) AS ZF ")
			.append("ON Z.SchlossGr_ID=ZF.SchlossGr_ID ")

			.append("LEFT JOIN Person_Schlossgruppen_Wochenprofil AS W ")
			.append("ON W.Person_SGZ_ID=Z.ID ")
			.append("LEFT JOIN Person_Schlossgruppen_Sperrtagesprofil AS T ")
			.append("ON T.Person_SGZ_ID=Z.ID ")

			.append("LEFT JOIN (SELECT ")
			.append	(lockgroup_id).append(" AS SchlossGr_ID, ")
			.append	("CASE COALESCE(BBB, 0) ")
			.append	("WHEN 0 THEN FALSE ELSE TRUE END AS ist_EMA_kompatibel ")
			.append("FROM (SELECT COUNT(S.ist_EMA_kompatibel) AS BBB ")
			.append("FROM Schlossgruppe AS SG ")
			.append("LEFT JOIN Schloss AS S ")
			.append("ON SG.Schloss_ID=S.ID ")
			.append("WHERE SG.SchlossGr_ID=").append(lockgroup_id).append("AND S.ist_EMA_kompatibel=true)) AS EMA ")
			.append("ON Z.SchlossGr_ID=EMA.SchlossGr_ID ")

			.append("LEFT JOIN (SELECT P.ID, P.Name, P.Vorname, Q.ID AS perm ")
			.append("FROM Person AS P ")
			.append("LEFT JOIN (SELECT PP.ID ")
			.append("FROM Person AS PP ")
			.append("LEFT JOIN Person_Code_Zuordnung AS C ")
			.append("ON PP.ID=C.Person_ID ")
			.append("LEFT JOIN Person_Schluessel_Zuordnung AS K ")
			.append("ON PP.ID=K.Person_ID ")
			.append("WHERE K.Person_ID IS NOT NULL AND C.Person_ID IS NULL) AS Q ")
			.append("ON P.ID=Q.ID) AS PPP ")
			.append("ON PPP.ID=Z.Person_ID ")




			.append("WHERE Z.SchlossGr_ID=").append(lockgroup_id).append(" ")

			.append("ORDER BY PPP.Name, PPP.Vorname")
			.toString ()
		;




		ResultSet rs;

		try
		{
			rs = dbloha.query(querry_str);

			while(rs.next())
			persons_permissions.add
			(	new Lock_Persons_Permission
			(	rs.getInt(1),
				(byte) 1,
				rs.getInt(2),
				rs.getBoolean(3),
				rs.getInt(4),
				rs.getInt(5),
				rs.getBoolean(6),
				rs.getBoolean(7),
		   rs.getBoolean(8)
			)
			);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (_DEBUG_)
		{
			for (int ii=0; ii<persons_permissions.size(); ii++)
			{System.out.println(persons_permissions.get(ii));}
		}
		return persons_permissions;
	}


	/**
	 * Chooses the lock or the group listing by the index type, 1 or 2, and throws with an empty
	 * message key for any other type.
	 */
	public
	ArrayList <Lockable_Personable_Permission>
	get_lockable_personables_permissions
	(	LockableIndex i
	)
		throws ModelException
	{
		if (i.get_type().get_type()==1)
		{	return get_lock_persons_permissions(i);	}

		if (i.get_type().get_type()==2)
		{	return get_lockgroup_persons_permissions(i);	}

		throw
		new ModelException
		(	"",
			new IllegalArgumentException
			(	new StringBuilder
				("unknown LockableType in LockableIndex i =")
				.append(i)
				.toString()
			)
		)
		;
	}



	/**
	 * Returns the field itself, so callers see and share the same list until the next open_mandant
	 * replaces it.
	 */
	public ArrayList <String>
	get_locks_to_reload_with_data ()
	{	return locks_to_reload_with_data;	}



	/**
	 * The rows of the int overload above for the lock i.get_ID().
	 */
	protected ArrayList <Lockable_Personable_Permission>
	get_lock_persons_permissions (LockableIndex i)
		throws ModelException
	{	return new ArrayList <Lockable_Personable_Permission> (get_lock_persons_permissions(i.get_ID()));	}


	/**
	 * The rows of the int overload above for the group i.get_ID().
	 */
	protected ArrayList <Lockable_Personable_Permission>
	get_lockgroup_persons_permissions (LockableIndex i)
		throws ModelException
	{	return new ArrayList <Lockable_Personable_Permission> (get_lockgroup_persons_permissions(i.get_ID()));	}


	/**
	 * Recomputes the three counters of every lock returned by get_list_of_locks(false) and
	 * re-reads the list. Locks whose week-profile or lock-day counts changed are flagged,
	 * committed and have their names added to locks_to_reload_with_data.
	 */
	protected
	void repair_bindings_and_time_profiles_counter ()
		throws ModelException
	{
		try
		{
			ArrayList <I_Lock>
			bad_locks	= get_list_of_locks (false);

			for (int ii=0; ii<bad_locks.size(); ii++)
			{
				int id = bad_locks.get(ii).get_ID();

				update_lock_bindings_counter(id);
				update_wp_counter		(id);
				update_yp_counter		(id);
			}

			ArrayList <I_Lock>
			repared_locks	= get_list_of_locks (false);

			// only locks whose counters changed are kept
			for (int ii=repared_locks.size()-1; ii>=0; ii--)
			{
				I_Lock	lock_bad
					= bad_locks.get(ii)
				,		lock_rep
					= repared_locks.get(ii)
				;

				// Both lists are compared by position, from the end so that remove(ii) does not
				// shift entries still to be checked. If the ids at a position differ, the method
				// throws. For example, a lock whose week profiles went from 3 to 2 is kept, and
				// one with equal counts is removed.
				if (lock_bad.get_ID()==lock_rep.get_ID())
				{
					if (lock_bad.get_amount_weekprofiles()== lock_rep.get_amount_weekprofiles()
						&&
						lock_bad.get_amount_lockdayprofiles()==lock_rep.get_amount_lockdayprofiles()
					   )
					{
						bad_locks.remove(ii);
					}
				}

				else
				{
					throw
					new HSQLDB_Local_Model_Exception_1_5
					(	"problem_by_repair_bindings_and_timeprofiles_counter",
						new Exception
						(	"bad.get_ID() != good.get_ID()"
						)
					)
					;
				}
			}

			if	(bad_locks.size()>0)
			{
				for (int jj=0; jj<bad_locks.size(); jj++)
				{
					dbloha.update
						("UPDATE Schloss "
						+"SET datas_are_modified=true, datas_are_loaded=false "
						+"WHERE ID="+bad_locks.get(jj).get_ID())
						;
				}

				dbloha.update("COMMIT");
				have_changes = true;

				for (int jj=0; jj<bad_locks.size(); jj++)
				{	locks_to_reload_with_data.add(bad_locks.get(jj).get_name());	}

				if (_DEBUG_)
				{
					for (int ii=0; ii<bad_locks.size(); ii++)
					System.out.println(bad_locks.get(ii));
				}
			}

			else
			{	dbloha.update("COMMIT");
				if (_DEBUG_){System.out.println("Mandant OK.");}	}
		}
		catch (Exception e)
		{
			try{dbloha.update("ROLLBACK");}
			catch (Exception ee)
			{	throw
					new HSQLDB_Local_Model_Exception_1_5
					("problem_by_repair_bindings_and_timeprofiles_counter", ee)
					;
			}
			throw
			new HSQLDB_Local_Model_Exception_1_5
			("problem_by_repair_bindings_and_timeprofiles_counter", e)
			;
		}
	}



	/**
	 * SQL for a temporary view of persons that hold a key without a Person_Schluessel_Sperre row,
	 * or a code whose id is neither in Person_Code_Sperre nor among deleted codes. Both callers
	 * create it, query it and drop it again on every path.
	 */
	protected
	String get_Active_Persons_for_TPs_String ()
	{
		return
				new StringBuilder
				("CREATE VIEW Active_Persons_for_TPs ")
				  .append	("AS SELECT DISTINCT * FROM ")
				  .append	("(SELECT Person_ID FROM Person_Schluessel_Zuordnung WHERE Schluessel_ID NOT IN (SELECT Schluessel_ID FROM Person_Schluessel_Sperre) ")
				  .append	("UNION ")
				  .append	("SELECT Person_ID FROM Person_Code_Zuordnung WHERE Code_ID NOT IN (SELECT Code_ID FROM Person_Code_Sperre ")
				  .append	("UNION SELECT ID FROM Code WHERE Deleted_on IS NOT NULL))")
				  .toString()
			;
	}
	public static final String VERSION	= "1.5";


	/**
	 * Drops and recreates the profile tables for group bindings of persons, person groups and
	 * shared codes. Each table is keyed by its binding id, with ON DELETE CASCADE to the binding
	 * and to the profile, so deleting either one removes the matching profile rows.
	 */
	private static final String SCR_RESTRUCT_DB_FROM_1_2_to_1_5[]
	= new String[]
	{
		"DROP TABLE Person_Schlossgruppen_Wochenprofil IF EXISTS;",
		"DROP TABLE Personengruppe_Schlossgruppen_Wochenprofil IF EXISTS;",
		"DROP TABLE SharedCode_Schlossgruppen_Wochenprofil IF EXISTS;",
		"DROP TABLE Person_Schlossgruppen_Sperrtagesprofil IF EXISTS;",
		"DROP TABLE Personengruppe_Schlossgruppen_Sperrtagesprofil IF EXISTS;",
		"DROP TABLE SharedCode_Schlossgruppen_Sperrtagesprofil IF EXISTS;",

		"CREATE TABLE Person_Schlossgruppen_Wochenprofil"+
		"("+
		  "Person_SGZ_ID INT PRIMARY KEY,"+
		  "Wochenprofil_ID INT NOT NULL,"+
		  "FOREIGN KEY(Person_SGZ_ID) REFERENCES Person_Schlossgruppen_Zuordnung(ID) ON DELETE CASCADE,"+
		  "FOREIGN KEY(Wochenprofil_ID) REFERENCES Wochenprofil(ID) ON DELETE CASCADE"+
		");",

		"CREATE TABLE Personengruppe_Schlossgruppen_Wochenprofil"+
		"("+
		  "PersonGr_SGZ_ID INT PRIMARY KEY,"+
		  "Wochenprofil_ID INT NOT NULL,"+
		  "FOREIGN KEY(PersonGr_SGZ_ID) REFERENCES Personengruppe_Schlossgruppen_Zuordnung(ID) ON DELETE CASCADE,"+
		  "FOREIGN KEY(Wochenprofil_ID) REFERENCES Wochenprofil(ID) ON DELETE CASCADE"+
		");",

		"CREATE TABLE SharedCode_Schlossgruppen_Wochenprofil"+
		"("+
		  "SharCode_SGZ_ID INT PRIMARY KEY,"+
		  "Wochenprofil_ID INT NOT NULL,"+
		  "FOREIGN KEY(SharCode_SGZ_ID) REFERENCES SharedCode_Schlossgruppen_Zuordnung(ID) ON DELETE CASCADE,"+
		  "FOREIGN KEY(Wochenprofil_ID) REFERENCES Wochenprofil(ID) ON DELETE CASCADE"+
		");",

		"CREATE TABLE Person_Schlossgruppen_Sperrtagesprofil"+
		"("+
		  "Person_SGZ_ID INT PRIMARY KEY,"+
		  "Sperrtagesprofil_ID INT NOT NULL,"+
		  "FOREIGN KEY(Person_SGZ_ID) REFERENCES Person_Schlossgruppen_Zuordnung(ID) ON DELETE CASCADE,"+
		  "FOREIGN KEY(Sperrtagesprofil_ID) REFERENCES Sperrtagesprofil(ID) ON DELETE CASCADE"+
		");",

		"CREATE TABLE Personengruppe_Schlossgruppen_Sperrtagesprofil"+
		"("+
		  "PersonGr_SGZ_ID INT PRIMARY KEY,"+
		  "Sperrtagesprofil_ID INT NOT NULL,"+
		  "FOREIGN KEY(PersonGr_SGZ_ID) REFERENCES Personengruppe_Schlossgruppen_Zuordnung(ID) ON DELETE CASCADE,"+
		  "FOREIGN KEY(Sperrtagesprofil_ID) REFERENCES Sperrtagesprofil(ID) ON DELETE CASCADE"+
		");",

		"CREATE TABLE SharedCode_Schlossgruppen_Sperrtagesprofil"+
		"("+
		  "SharCode_SGZ_ID INT PRIMARY KEY,"+
		  "Sperrtagesprofil_ID INT NOT NULL,"+
		  "FOREIGN KEY(SharCode_SGZ_ID) REFERENCES SharedCode_Schlossgruppen_Zuordnung(ID) ON DELETE CASCADE,"+
		  "FOREIGN KEY(Sperrtagesprofil_ID) REFERENCES Sperrtagesprofil(ID) ON DELETE CASCADE"+
		");",

		"COMMIT;",
		"CHECKPOINT;"
	}
	;

	/**
	 * Names of locks whose counters repair_bindings_and_time_profiles_counter changed. The list is
	 * replaced on each open_mandant.
	 */
	protected ArrayList <String> locks_to_reload_with_data = new ArrayList <String> ();
}
