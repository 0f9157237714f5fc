/*
 * SQL Server stand-in, for the tests and the example only: a small JDBC driver in place of the
 * SQL Server security database. It hands storage and querying to H2 in memory, loads the sample
 * database seguridad.sql once per database name, and turns T-SQL's "EXEC name a, b" into H2's
 * "CALL name(a, b)". The procedures below compute their answers from that database's tables.
 */
package mx.brarivo.security.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerStandIn implements Driver
{
	private static final String PREFIX					= "jdbc:sqlserver-standin://";
	private static final Pattern EXEC					= Pattern.compile("\\s*EXEC\\s+(\\w+)\\s*(.*?)\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final String ACCESS					= "SELECT CASE WHEN COUNT(*) > 0 THEN 'True' ELSE 'False' END AS Acceso FROM Permisos "
														+ "WHERE Usuario = ? AND app = ? AND mod = ? AND sub = ? AND ent = ? AND Permiso = ?";
	private static final Set<String> loaded				= new HashSet<String>();

	static
	{
		try
		{
			DriverManager.registerDriver(new SqlServerStandIn());
		}
		catch(SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Opens the H2 database named by the url and wraps it so that EXEC runs
	 */
	public Connection connect(String url, Properties info) throws SQLException
	{
		if(!acceptsURL(url)) return null;

		String database						= url.substring(url.indexOf("?database=") + "?database=".length());
		Connection h2						= new org.h2.Driver().connect("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1", info);

		synchronized(loaded)
		{
			if(loaded.add(database)) h2.createStatement().execute("RUNSCRIPT FROM 'classpath:/seguridad.sql'");
		}

		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) ->
		{
			if(method.getName().equals("prepareStatement")) args[0] = toCall((String) args[0]);

			try
			{
				return method.invoke(h2, args);
			}
			catch(InvocationTargetException e)
			{
				throw e.getCause();
			}
		});
	}

	/**
	 * Turns "EXEC name a, b" into "CALL name(a, b)"; other sql stays
	 */
	private static String toCall(String sql)
	{
		Matcher exec						= EXEC.matcher(sql);

		return exec.matches() ? "CALL " + exec.group(1) + "(" + exec.group(2) + ")" : sql;
	}

	/**
	 * Runs a query with its parameters
	 */
	private static ResultSet query(Connection conn, String sql, Object... args) throws SQLException
	{
		PreparedStatement ps				= conn.prepareStatement(sql);

		for(int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);

		return ps.executeQuery();
	}

	/** sp_LoginUser: ValidLogin is 'True' when user and password match */
	public static ResultSet loginUser(Connection conn, String user, String passwd) throws SQLException
	{
		return query(conn, "SELECT CASE WHEN COUNT(*) > 0 THEN 'True' ELSE 'False' END AS ValidLogin FROM Usuarios WHERE Usuario = ? AND Password = ?", user, passwd);
	}

	/** sp_LoginUser_Perfil: profile of the user in the application */
	public static ResultSet loginUserPerfil(Connection conn, String user, String app) throws SQLException
	{
		return query(conn, "SELECT Perfil FROM Perfiles WHERE Usuario = ? AND app = ?", user, app);
	}

	/** sp_ValidaAccesoAplicacion */
	public static ResultSet validaAccesoAplicacion(Connection conn, String user, String app, int permType) throws SQLException
	{
		return query(conn, ACCESS, user, app, "", "", "", permType);
	}

	/** sp_ValidaAccesoModulo */
	public static ResultSet validaAccesoModulo(Connection conn, String user, String app, String mod, int permType) throws SQLException
	{
		return query(conn, ACCESS, user, app, mod, "", "", permType);
	}

	/** sp_ValidaAccesoSubModulo */
	public static ResultSet validaAccesoSubModulo(Connection conn, String user, String app, String mod, String sub, int permType) throws SQLException
	{
		return query(conn, ACCESS, user, app, mod, sub, "", permType);
	}

	/** sp_ValidaAccesoEntidad */
	public static ResultSet validaAccesoEntidad(Connection conn, String user, String app, String mod, String sub, String ent, int permType) throws SQLException
	{
		return query(conn, ACCESS, user, app, mod, sub, ent, permType);
	}

	/** Accepts the urls of the stand-in */
	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	/** Asks for no properties */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	/** Major version */
	public int getMajorVersion()
	{
		return 1;
	}

	/** Minor version */
	public int getMinorVersion()
	{
		return 0;
	}

	/** Not a compliant driver */
	public boolean jdbcCompliant()
	{
		return false;
	}

	/** Has no logger */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
