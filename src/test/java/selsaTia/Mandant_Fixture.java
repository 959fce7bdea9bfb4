package selsaTia;

import interfaces.I_Personable_Lockable_Permission;
import interfaces.container.LockableIndex;
import interfaces.container.LockableType;
import interfaces.container.PersonableIndex;
import interfaces.container.PersonableType;
import interfaces.container.Personable_Lockable_Permission;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A new mandant in a temporary folder with the input rows the rest of the program would write,
 * put in with plain JDBC on the same URL:
 * building 1; groups 1 "Offices" (locks 2, 3) and 2 "Archive" (empty), both in building 1;
 * locks 1 "Entrance" and 2 "Office 1" with a Schloesser_mit_ZF row, 3 "Office 2" EMA compatible;
 * week profiles 1, 2; lockdays profiles 1, 2; persons 1 Meier (key 1), 2 Schulz (code 1),
 * 3 Adler (key 2); alarm unit 1 at lock 2 with rights 3 for person 1 and 1 for person 2.
 */
public abstract class Mandant_Fixture
{
	@Rule public TemporaryFolder folder = new TemporaryFolder ();

	protected HSQLDB_Local_Model_1_5 model;
	protected Connection c;
	protected String path;

	@Before public void create () throws Exception
	{
		path = new File (folder.getRoot (), "mandant").getPath ();
		model = new HSQLDB_Local_Model_1_5 ();
		model.open_new_mandant (path);
		c = DriverManager.getConnection ("jdbc:hsqldb:file:"+path, "sa", "");

		put ("INSERT INTO Gebaeude VALUES(1, 'Main')");
		put ("INSERT INTO Schlossgruppen VALUES(1, 'Offices')");
		put ("INSERT INTO Schlossgruppen VALUES(2, 'Archive')");
		put ("INSERT INTO Gebaeude_Schlossgruppen_Zuordnung VALUES(1, 1)");
		put ("INSERT INTO Gebaeude_Schlossgruppen_Zuordnung VALUES(1, 2)");
		put ("INSERT INTO Schloss(ID, Bezeichnung) VALUES(1, 'Entrance')");
		put ("INSERT INTO Schloss(ID, Bezeichnung) VALUES(2, 'Office 1')");
		put ("INSERT INTO Schloss(ID, Bezeichnung, ist_EMA_kompatibel) VALUES(3, 'Office 2', TRUE)");
		put ("INSERT INTO Schlossgruppe VALUES(1, 2, 1)");
		put ("INSERT INTO Schlossgruppe VALUES(2, 3, 1)");
		put ("INSERT INTO Schloesser_mit_ZF(ID) VALUES(1)");
		put ("INSERT INTO Schloesser_mit_ZF(ID) VALUES(2)");
		put ("INSERT INTO Wochenprofil VALUES(1, 'Day')");
		put ("INSERT INTO Wochenprofil VALUES(2, 'Night')");
		put ("INSERT INTO Sperrtagesprofil VALUES(1, 'Holidays')");
		put ("INSERT INTO Sperrtagesprofil VALUES(2, 'Closures')");
		put ("INSERT INTO Person VALUES(1, 'Meier', 'Anna')");
		put ("INSERT INTO Person VALUES(2, 'Schulz', 'Bernd')");
		put ("INSERT INTO Person VALUES(3, 'Adler', 'Carl')");
		put ("INSERT INTO Schluessel VALUES(1, 'Key 1', ?, ?, ?)", new byte [] {1}, new byte [] {2}, new byte [] {3});
		put ("INSERT INTO Schluessel VALUES(2, 'Key 2', ?, ?, ?)", new byte [] {4}, new byte [] {5}, new byte [] {6});
		put ("INSERT INTO Code VALUES(1, 'Code 1', '123456', NULL)");
		put ("INSERT INTO Person_Schluessel_Zuordnung VALUES(1, 1)");
		put ("INSERT INTO Person_Schluessel_Zuordnung VALUES(3, 2)");
		put ("INSERT INTO Person_Code_Zuordnung VALUES(2, 1)");
		put ("INSERT INTO Auswerteeinheit(ID, Bezeichnung, hat_Verknuepfungen) VALUES(1, 'Alarm', 2)");
		put ("INSERT INTO Schloss_AE_Zuordnung VALUES(2, 1)");
		put ("INSERT INTO Alarm_Anlagen_Berechtigung VALUES(1, 1, 3)");
		put ("INSERT INTO Alarm_Anlagen_Berechtigung VALUES(2, 1, 1)");
	}

	@After public void close () throws Exception
	{
		c.close ();
		model.close_mandant ();
	}

	/**
	 * Binds through the model: person 1 to lock 2 with week profile 1, lockdays profile 1,
	 * permanent (binding 1); person 2 to group 1 with week profile 2 (group binding 1); person 3
	 * to lock 1 without time functions (binding 2).
	 */
	protected void bind_all () throws Exception
	{
		model.insert_personable_lockable_permission (person (1), binding (0, 1, 2, true, 1, 1, true));
		model.insert_personable_lockable_permission (person (2), binding (0, 2, 1, true, 2, 0, false));
		model.insert_personable_lockable_permission (person (3), binding (0, 1, 1, false, 0, 0, false));
	}

	/**
	 * Marks every lock and unit as loaded and not modified.
	 */
	protected void loaded () throws Exception
	{
		put ("UPDATE Schloss SET datas_are_modified=FALSE, datas_are_loaded=TRUE");
		put ("UPDATE Auswerteeinheit SET datas_are_modified=FALSE, datas_are_loaded=TRUE");
	}

	/**
	 * Closes the model and opens the mandant again; the JDBC connection follows.
	 */
	protected int reopen () throws Exception
	{
		c.close ();
		model.close_mandant ();
		int state = model.open_mandant (new File (path), "sa", "", null);
		c = DriverManager.getConnection ("jdbc:hsqldb:file:"+path, "sa", "");
		return state;
	}

	protected void put (String sql, Object... values) throws Exception
	{
		PreparedStatement ps = c.prepareStatement (sql);
		for (int ii=0; ii<values.length; ii++) {	ps.setObject (ii+1, values [ii]);	}
		ps.executeUpdate ();
		ps.close ();
	}

	/**
	 * All rows of a query: columns joined by ", ", rows by "; ".
	 */
	protected String rows (String sql, Object... values) throws Exception
	{
		PreparedStatement ps = c.prepareStatement (sql);
		for (int ii=0; ii<values.length; ii++) {	ps.setObject (ii+1, values [ii]);	}
		ResultSet rs = ps.executeQuery ();
		StringBuilder sb = new StringBuilder ();
		while (rs.next ())
		{	if (sb.length () > 0) sb.append ("; ");
			for (int ii=1; ii<=rs.getMetaData ().getColumnCount (); ii++)
			{	sb.append (ii>1 ? ", " : "").append (rs.getString (ii));	}
		}
		ps.close ();
		return sb.toString ();
	}

	/**
	 * hat_Verknuepfungen, hat_Wochenprofile, hat_Sperrtagesprofile, datas_are_modified and
	 * datas_are_loaded of a lock.
	 */
	protected String counters (int lock_id) throws Exception
	{
		return rows
		(	"SELECT S.hat_Verknuepfungen, Z.hat_Wochenprofile, Z.hat_Sperrtagesprofile, "
		+	"S.datas_are_modified, S.datas_are_loaded FROM Schloss AS S "
		+	"LEFT JOIN Schloesser_mit_ZF AS Z ON S.ID=Z.ID WHERE S.ID=?", lock_id
		);
	}

	protected static PersonableIndex person (int id)
	{	return new PersonableIndex (id, PersonableType.getInstance ((byte) 1));	}

	protected static I_Personable_Lockable_Permission binding
	(	int id, int lockable_type, int lockable_id, boolean time_functions,
		int week_profile_id, int lockdays_profile_id, boolean permanent
	)
	{
		return new Personable_Lockable_Permission
		(	id, new LockableIndex (lockable_id, LockableType.getInstance ((byte) lockable_type)),
			"", time_functions, week_profile_id, lockdays_profile_id, false, false, permanent, id==0
		);
	}
}
