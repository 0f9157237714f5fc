/*
 * Checks that PropData exposes the settings of the shipped properties file and that
 * ResourceManager opens a connection able to run a query, then closes every resource it is handed.
 * The second test needs a reachable database holding the counted view.
 */
package mx.brarivo.security.database;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DatabaseTest
{
	@Test
	void settingsAreReadFromTheShippedFile() throws Exception
	{
		Properties file						= new Properties();
		try(FileInputStream in = new FileInputStream("src/main/config/database_security.properties")) { file.load(in); }
		PropData data						= PropData.getInstance();

		assertEquals("mssql", file.getProperty("type"));
		assertEquals(file.getProperty("driver"), data.getJDBC_DRIVER());
		// The expected url joins the connection prefix, the server, "?database=" and the database
		// name, so any change to how PropData builds it fails here.
		assertEquals(file.getProperty("connection") + file.getProperty("server") + "?database=" + file.getProperty("database"), data.getJDBC_URL());
		assertEquals(file.getProperty("user"), data.getJDBC_USER());
		assertEquals(file.getProperty("password"), data.getJDBC_PASSWORD());
	}

	@Test
	void connectionsOpenAndAreReleased() throws Exception
	{
		Connection conn						= ResourceManager.getConnection();
		Statement stmt						= conn.createStatement();
		ResultSet rs						= stmt.executeQuery("SELECT COUNT(*) FROM vw_ArbolAplicacionExtendido");

		assertTrue(rs.next());
		ResourceManager.close(rs);
		ResourceManager.close(stmt);
		ResourceManager.close(conn);
		// A null resource must return quietly, since close checks for null before closing.
		ResourceManager.close(null);

		assertTrue(rs.isClosed() && stmt.isClosed() && conn.isClosed());
	}
}
