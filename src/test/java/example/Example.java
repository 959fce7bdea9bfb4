package example;

import interfaces.container.LockableIndex;
import interfaces.container.LockableType;
import interfaces.container.Medium;
import interfaces.container.MediumType;
import interfaces.container.PersonableIndex;
import interfaces.container.PersonableType;
import interfaces.container.Personable_Lockable_Permission;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import selsaTia.HSQLDB_Local_Model_1_5;

/**
 * Creates a mandant in a temporary folder, puts in a building with a lock group, two locks, a
 * week profile and two persons with plain JDBC, gives them a key and a code, binds them through
 * the model and prints what a lock is loaded with and what one person may open.
 */
public class Example
{
	public static void main (String [] args) throws Exception
	{
		String mandant = Files.createTempDirectory ("mandant").resolve ("example").toString ();

		HSQLDB_Local_Model_1_5 model = new HSQLDB_Local_Model_1_5 ();
		model.open_new_mandant (mandant);

		// the rows the rest of the program would write
		Connection c = DriverManager.getConnection ("jdbc:hsqldb:file:"+mandant, "sa", "");
		put (c, "INSERT INTO Gebaeude(ID, Name) VALUES(?, ?)", 1, "Main building");
		put (c, "INSERT INTO Schlossgruppen(ID, Name) VALUES(?, ?)", 1, "Offices");
		put (c, "INSERT INTO Gebaeude_Schlossgruppen_Zuordnung VALUES(?, ?)", 1, 1);
		put (c, "INSERT INTO Schloss(ID, Bezeichnung) VALUES(?, ?)", 1, "Entrance");
		put (c, "INSERT INTO Schloss(ID, Bezeichnung) VALUES(?, ?)", 2, "Office 1");
		put (c, "INSERT INTO Schlossgruppe(Schloss_ID, SchlossGr_ID) VALUES(?, ?)", 2, 1);
		put (c, "INSERT INTO Schloesser_mit_ZF(ID) VALUES(?)", 2);
		put (c, "INSERT INTO Wochenprofil(ID, Name) VALUES(?, ?)", 1, "Office hours");
		put (c, "INSERT INTO Person(ID, Name, Vorname) VALUES(?, ?, ?)", 1, "Meier", "Anna");
		put (c, "INSERT INTO Person(ID, Name, Vorname) VALUES(?, ?, ?)", 2, "Schulz", "Bernd");
		put (c, "INSERT INTO Schluessel VALUES(?, ?, ?, ?, ?)", 1, "Key 1",
			new byte [] {1, 2}, new byte [] {3, 4}, new byte [] {5, 6});
		put (c, "INSERT INTO Code(ID, Bezeichnung, Code) VALUES(?, ?, ?)", 1, "Code 1", "123456");
		c.close ();

		model.assign_medium_to_person (new Medium (1, "Key 1", new MediumType (2)), 1);
		model.assign_medium_to_person (new Medium (1, "Code 1", new MediumType (4)), 2);

		PersonableType person = PersonableType.getInstance ((byte) 1);
		// Anna Meier to the lock "Office 1" with the week profile, Bernd Schulz to the group
		model.insert_personable_lockable_permission
		(	new PersonableIndex (1, person)
		,	new Personable_Lockable_Permission
			(	0, new LockableIndex (2, LockableType.getInstance ((byte) 1)), "Office 1",
				true, 1, 0, false, true, false, true
			)
		);
		model.insert_personable_lockable_permission
		(	new PersonableIndex (2, person)
		,	new Personable_Lockable_Permission
			(	0, new LockableIndex (1, LockableType.getInstance ((byte) 2)), "Offices",
				false, 0, 0, false, false, false, true
			)
		);

		System.out.println ("Loaded into the lock \"Office 1\":");
		for (Object permission : model.get_permissions_for_lock (2))
		{	System.out.println ("  "+permission);	}

		System.out.println ("Bindings of Anna Meier:");
		for (Object permission : model.get_personable_lockables_permissions (new PersonableIndex (1, person)))
		{	System.out.println ("  "+permission);	}

		model.close_mandant ();
	}

	private static void put
	(	Connection c
	,	String     sql
	,	Object...  values
	)
		throws Exception
	{
		PreparedStatement ps = c.prepareStatement (sql);
		for (int ii=0; ii<values.length; ii++) {	ps.setObject (ii+1, values [ii]);	}
		ps.executeUpdate ();
		ps.close ();
	}
}
