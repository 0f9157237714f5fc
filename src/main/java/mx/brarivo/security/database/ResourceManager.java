package mx.brarivo.security.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens and releases the resources of the security database
 * 
 */

public class ResourceManager
{
	/**
	 * Opens a connection with the jdbc properties of PropData
	 * 
	 * @return open connection
	 * @throws ClassNotFoundException if the jdbc driver is not found
	 * @throws SQLException if the connection can not be opened
	 */
	public static Connection getConnection() throws ClassNotFoundException, SQLException
	{
		PropData data						= PropData.getInstance();

		Class.forName(data.getJDBC_DRIVER());

		return DriverManager.getConnection(data.getJDBC_URL(), data.getJDBC_USER(), data.getJDBC_PASSWORD());
	}

	/**
	 * Closes a connection, statement, result set or file
	 * 
	 * @param resource resource to close, may be null
	 */
	public static void close(AutoCloseable resource)
	{
		try
		{
			if(resource != null) resource.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
