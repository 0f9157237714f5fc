/*
 * Loads database connection settings from a properties file under WEB-INF/config, next to the
 * deployed classes. It then exposes the driver, URL, user and password through a lazily built
 * singleton. The private constructor finds the path, reads the file and keeps every value in
 * static fields, which the getters return. getInstance builds the instance under a class lock, and
 * a failed load leaves no instance, so the next call tries again.
 */
package mx.brarivo.security.database;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

/**
 * Data properties singleton
 * 
 */

public class PropData
{
	/**
	 * volatile lets the unlocked null checks in createInstance and getInstance see a fully built
	 * instance made by another thread.
	 */
	private static volatile PropData _instance			= null;

	/**
	 * These are compared with the upper-cased type property, so "mssql" or "MsSql" in the file
	 * both match.
	 */
	private static final String JDBC_TYPE_MSSQL			= "MSSQL";
	private static final String JDBC_TYPE_MYSQL			= "MYSQL";

	private static String JDBC_TYPE						= null;
	private static String JDBC_DRIVER					= null;
	private static String JDBC_URL						= null;
	private static String JDBC_USER						= null;
	private static String JDBC_PASSWORD					= null;

	private static String JDBC_SERVER					= null;
	private static String JDBC_DATABASE					= null;
	private static String JDBC_CONN						= null;

	private static final String separator				= "/";
	private static URL classesRootDir					= null;
	private static String propPath						= null;
	private static FileInputStream propFile				= null;
	private static Properties settings					= null;

	private static final String WEB_INF_DIR				= "WEB-INF";
	private static final String SETTINGS_DIR			= "config";
	private static final String SETTINGS_FILE			= "database_security.properties";

	/**
	 * Constructs only one instance of the object
	 */
	private PropData()
	{
		try
		{
			/* Gets properties path */
			classesRootDir						= this.getClass().getProtectionDomain().getCodeSource().getLocation();
			// Decoding turns escapes such as %20 in the code location back into plain characters
			// so the file can be opened.
			propPath							= URLDecoder.decode(classesRootDir.getPath(),"UTF-8");
			// Keeps everything before the first WEB-INF, so /app/WEB-INF/classes/ becomes /app/
			// and then /app/WEB-INF/config/. If the path holds no WEB-INF, indexOf gives -1 and
			// substring throws.
			propPath							= propPath.substring(0,propPath.indexOf(WEB_INF_DIR));
			propPath							= propPath + WEB_INF_DIR + separator + SETTINGS_DIR + separator;

			/* Creates properties object */
			propFile							= new FileInputStream(propPath + SETTINGS_FILE);
			settings							= new Properties();
			settings.load(propFile);

			/* Loads jdbc properties */
			JDBC_SERVER							= settings.getProperty("server","");
			JDBC_DATABASE						= settings.getProperty("database","");
			// Type defaults to mysql, so a file without a type key builds the MySQL form of the
			// URL.
			JDBC_TYPE							= settings.getProperty("type","mysql");
			JDBC_DRIVER							= settings.getProperty("driver","");
			JDBC_CONN							= settings.getProperty("connection","");
			JDBC_USER							= settings.getProperty("user","");
			JDBC_PASSWORD						= settings.getProperty("password","");

			/* Create strings from jdbc properties */
			if(JDBC_TYPE_MSSQL.equals(JDBC_TYPE.toUpperCase()))
			{
				JDBC_URL						= JDBC_CONN + JDBC_SERVER + "?database=" + JDBC_DATABASE;
			}
			else if(JDBC_TYPE_MYSQL.equals(JDBC_TYPE.toUpperCase()))
			{
				JDBC_URL						= JDBC_CONN + JDBC_SERVER + "/" + JDBC_DATABASE;
			}

		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch(FileNotFoundException e)
		{
			// Wrapping as an unchecked exception lets the failure pass out of getInstance while
			// _instance stays null.
			throw new IllegalStateException(e);
		}
		catch(IOException e)
		{
			throw new IllegalStateException(e);
		}
		finally
		{
			// Runs on success and failure, so the stream is passed for closing either way.
			ResourceManager.close(propFile);
		}
	}

	/**
	 * Creates an instance
	 */
	private static void createInstance()
	{
		if(_instance == null)
		{
			synchronized(PropData.class)
			{
				// This second check inside the lock stops two threads that both saw null from each
				// building an instance.
				if(_instance == null) _instance	= new PropData();
			}
		}
	}

	/**
	 * Creates the only singleton instance available
	 * 
	 * @return the only instance of the object
	 */
	public static PropData getInstance()
	{  
		if(_instance == null) createInstance();
		return _instance;  
	} 

	/**
	 * Prevents cloning of the singleton
	 * 
	 * @throws CloneNotSupportedException always
	 */
	public Object clone() throws CloneNotSupportedException 
	{ 
		throw new CloneNotSupportedException();  
	}

	/**
	 * Jdbc driver
	 * 
	 * @return JDBC_DRIVER
	 */
	public String getJDBC_DRIVER()
	{
		return JDBC_DRIVER;
	}

	/**
	 * Jdbc url
	 * 
	 * @return JDBC_URL
	 */
	public String getJDBC_URL()
	{
		return JDBC_URL;
	}

	/**
	 * Jdbc user
	 * 
	 * @return JDBC_USER
	 */
	public String getJDBC_USER()
	{
		return JDBC_USER;
	}

	/**
	 * Jdbc password
	 * 
	 * @return JDBC_PASSWORD
	 */
	public String getJDBC_PASSWORD()
	{
		return JDBC_PASSWORD;
	}
}
