package model_with_HSQLDB_1_4;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The connection to one mandant's database. Auto-commit is off: the model commits itself. Given
 * SQL runs as it is; values passed beside it fill its ? in order.
 */
public class DB_Local_Handler
{
	private final Connection connection;

	public
	DB_Local_Handler
	(	String url
	,	String username
	,	String password
	)
		throws SQLException
	{
		connection = DriverManager.getConnection (url, username, password);
		connection.setAutoCommit (false);
	}

	public ResultSet query
	(	String    sql
	,	Object... values
	)
		throws SQLException
	{	return prepare (sql, values).executeQuery ();	}

	public int update
	(	String    sql
	,	Object... values
	)
		throws SQLException
	{
		PreparedStatement ps = prepare (sql, values);
		try {	return ps.executeUpdate ();	}
		finally {	ps.close ();	}
	}

	/**
	 * Runs the statements of a script one after the other; the first failure stops it.
	 */
	public void runScript (String [] script) throws SQLException
	{
		Statement st = connection.createStatement ();
		try
		{	for (int ii=0; ii<script.length; ii++) {	st.execute (script [ii]);	}
		}
		finally {	st.close ();	}
	}

	/**
	 * The version of the engine that holds the database, e.g. "1.8.0".
	 */
	public String get_engine_version () throws SQLException
	{	return connection.getMetaData ().getDatabaseProductVersion ();	}

	/**
	 * Writes the database to its files and closes it.
	 */
	public void shutdown () throws SQLException
	{
		try {	update ("SHUTDOWN");	}
		finally {	connection.close ();	}
	}

	private PreparedStatement prepare
	(	String    sql
	,	Object [] values
	)
		throws SQLException
	{
		PreparedStatement ps = connection.prepareStatement (sql);
		for (int ii=0; ii<values.length; ii++) {	ps.setObject (ii+1, values [ii]);	}
		return ps;
	}
}
