package mx.brarivo.security.ingredion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

import mx.brarivo.security.database.ResourceManager;

public class PermitionsManager
{
	private Connection conn								= null;
	private Statement stmt								= null;

	private Hashtable<String,Boolean> perm;
	private String userProfile							= null;

	/* Constants */
	public static final int _LEVEL						= 0;
	public static final int _APP						= 1;
	public static final int _MOD						= 2;
	public static final int _SUB						= 3;
	public static final int _ENT						= 4;
	public static final int _PERM						= 5;

	public static final String APP						= "APP";
	public static final String MOD						= "MOD";
	public static final String SUB						= "SUB";
	public static final String ENT						= "ENT";

	public static final int PERM_ADMIN					= 1;
	public static final int PERM_LECTURA				= 2;

	public static final String attrName					= "ACPModSegSession";


	/**
	 * Get data from the App in the database
	 * 
	 * @param app Application name
	 * 
	 * @throws Exception when the query fails
	 */
	private void getApplicationData(String app) throws java.lang.Exception
	{
		ResultSet rs					= null;
		String sql						= "";

		perm.clear();

		try
		{
			sql							= "SELECT Nivel_Nom, app, mod, sub, ent "		; 
			sql							= sql + "	FROM vw_ArbolAplicacionExtendido "		;
			sql							= sql + "	WHERE app = ? "							;
			sql							= sql + "	ORDER BY Nivel_Num "					;

			PreparedStatement ps		= this.conn.prepareStatement(sql);
			stmt						= ps;
			ps.setString(1, app);

			rs							= ps.executeQuery();

			/* Add data to hashtable */
			String key					= "";

			while(rs.next())
			{
				key						= formKey(rs.getString("Nivel_Nom"),rs.getString("app"),rs.getString("mod"),rs.getString("sub"),rs.getString("ent"),PERM_ADMIN);
				perm.put(key, new Boolean(false));

				key						= formKey(rs.getString("Nivel_Nom"),rs.getString("app"),rs.getString("mod"),rs.getString("sub"),rs.getString("ent"),PERM_LECTURA);
				perm.put(key, new Boolean(false));
			}
		}
		catch(Exception e)
		{
			System.out.println("Error Description: " + e.getMessage());

			throw e;
		}
		finally
		{
			ResourceManager.close(stmt);
			ResourceManager.close(rs);
		}
	}

	/**
	 * Get data from the db that allows User to interact with the App
	 * 
	 * @param username User to use
	 * 
	 * @throws Exception when a query fails
	 */
	private void getUsernamePermitions(String username) throws java.lang.Exception
	{
		ResultSet rs						= null;
		String sql							= "";

		try
		{
			Enumeration<String> list		= perm.keys();

			String key						= "";
			while(list.hasMoreElements())
			{
				boolean result				= false;

				key							= list.nextElement();

				String level				= deFormKey(key,_LEVEL);
				String app					= deFormKey(key,_APP);
				String mod					= deFormKey(key,_MOD);
				String sub					= deFormKey(key,_SUB);
				String ent					= deFormKey(key,_ENT);
				String permType				= deFormKey(key,_PERM);
				String[] args				= null;

				if(level.equals(APP))
				{
					sql						= "EXEC sp_ValidaAccesoAplicacion ?, ?, ? "		;
					args					= new String[] { username, app };
				}
				else if(level.equals(MOD))
				{
					sql						= "EXEC sp_ValidaAccesoModulo ?, ?, ?, ? "		;
					args					= new String[] { username, app, mod };
				}
				else if(level.equals(SUB))
				{
					sql						= "EXEC sp_ValidaAccesoSubModulo ?, ?, ?, ?, ? "	;
					args					= new String[] { username, app, mod, sub };
				}
				else if(level.equals(ENT))
				{
					sql						= "EXEC sp_ValidaAccesoEntidad ?, ?, ?, ?, ?, ? "	;
					args					= new String[] { username, app, mod, sub, ent };
				}
				else
				{
					sql						= "SELECT 'False' ValidaAccesoEntidad"	;
				}

				ResourceManager.close(rs);
				ResourceManager.close(stmt);

				PreparedStatement ps		= this.conn.prepareStatement(sql);
				stmt						= ps;

				if(args != null)
				{
					for(int i = 0; i < args.length; i++)
					{
						ps.setString(i + 1, args[i]);
					}
					ps.setInt(args.length + 1, Integer.parseInt(permType));
				}

				rs							= ps.executeQuery();

				if(rs.next())
				{
					if(rs.getString(1).equals("True")) result									= true;
					else result									= false;
				}

				perm.put(key, new Boolean(result));
			}
		}
		catch(Exception e)
		{
			System.out.println("Error Description: " + e.getMessage());

			throw e;
		}
		finally
		{
			ResourceManager.close(rs);
			ResourceManager.close(stmt);
		}
	}

	/**
	 * Get the profile of the User in the App from the db
	 * 
	 * @param app Application name
	 * @param username User to use
	 * 
	 * @throws Exception when the query fails
	 */
	private void getUserProfile(String app, String username) throws java.lang.Exception
	{
		ResultSet rs						= null;
		String sql							= "";

		try
		{
			sql								= "EXEC sp_LoginUser_Perfil ?, ? "		;

			PreparedStatement ps			= this.conn.prepareStatement(sql);
			stmt							= ps;
			ps.setString(1, username);
			ps.setString(2, app);

			rs								= ps.executeQuery();

			if(rs.next())
			{
				if(rs.getString(1) != null) userProfile	= rs.getString(1);
			}
		}
		catch(Exception e)
		{
			System.out.println("Error Description: " + e.getMessage());

			throw e;
		}
		finally
		{
			ResourceManager.close(rs);
			ResourceManager.close(stmt);
		}
	}

	/**
	 * Genera llave del hash a partir de datos inicial
	 * 
	 * @param theLevel Nivel de data
	 * @param app Nombre de la applicacion
	 * @param mod Nombre de modulo
	 * @param sub Nombre de sub modulo
	 * @param ent Nombre de entidad
	 * @param permType Nombre de permiso (1, 2)
	 * 
	 * @return llave
	 */
	private String formKey(String theLevel, String app, String mod, String sub, String ent, int permType)
	{
		return theLevel + "|"
		+ app + "|"
		+ mod + "|"
		+ sub + "|"
		+ ent + "|"
		+ permType;
	}

	/**
	 * Genera inicial a partir de la llave del hastable
	 * 
	 * @param key Llave del hash
	 * @param part Nivel de data
	 * 
	 * @return dato
	 */
	private String deFormKey(String key, int part)
	{
		String result					= "";

		String[] keyArray				= key.split("\\|");

		try
		{
			switch(part)
			{
			case _LEVEL								: result									= keyArray[_LEVEL];
			break;
			case _APP								: result									= keyArray[_APP];
			break;
			case _MOD								: result									= keyArray[_MOD];
			break;
			case _SUB								: result									= keyArray[_SUB];
			break;
			case _ENT								: result									= keyArray[_ENT];
			break;
			case _PERM								: result									= keyArray[_PERM];
			break;
			default									: result									= "";
			}
		}
		catch(Exception e)
		{
			result						= "ERR";
		}

		return result;
	}

	/**
	 * Obtiene el perfil de usuario en aplicacion corriente
	 * 
	 * @return perfil de usuario
	 */
	public String getUserProfile()
	{
		return userProfile;
	}

	/**
	 * Obtiene todos los datos de acceso del usuario en la aplicacion
	 * 
	 * @param app Nombre de aplicacion de trabajo
	 * @param username Nombre de usuario
	 * 
	 * @throws Exception
	 */
	public void getFullAccessData(String app, String username) throws java.lang.Exception
	{
		this.perm						= new Hashtable<String,Boolean>(50);
		this.userProfile				= null;

		try
		{
			this.conn					= ResourceManager.getConnection();

			getApplicationData(app);
			getUsernamePermitions(username);
			getUserProfile(app, username);

		}catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Error Description: " + e.getMessage());
			this.perm								= null;

			throw e;
		}finally
		{
			ResourceManager.close(this.conn);
		}
	}

	/**
	 * Obtiene permiso de login de usuario
	 * 
	 * @param username Nombre de usuario
	 * @param passwd Password de usuario
	 * 
	 * @throws Exception
	 * @return true si el login es valido
	 */
	public boolean getPermLogin(String username, String passwd) throws java.lang.Exception
	{
		boolean result				= false;

		Connection conn				= null;
		Statement stmt				= null;
		ResultSet rs				= null;
		String sql					= "";

		try
		{
			conn					= ResourceManager.getConnection();

			sql						= "EXEC sp_LoginUser ?, ? "				;

			PreparedStatement ps	= conn.prepareStatement(sql);
			stmt					= ps;
			ps.setString(1, username);
			ps.setString(2, passwd);

			rs						= ps.executeQuery();
			
			if(rs.next())
			{
				if(rs.getString("ValidLogin").equals("True")) result		= true;
				else result													= false;
			}
		}
		catch(Exception e)
		{
			System.out.println("Error Description: " + e.getMessage());
			result						= false;

			throw e;
		}
		finally
		{
			ResourceManager.close(rs);
			ResourceManager.close(stmt);
			ResourceManager.close(conn);
		}

		return result;
	}

	/**
	 * Obtiene permiso de entidad
	 * 
	 * @param app Nombre de applicacion
	 * @param mod Nombre de modulo
	 * @param sub Nombre de sub modulo
	 * @param ent Nombre de entidad
	 * @param permType Nombre de permiso (1, 2)
	 * 
	 * @return permiso
	 */
	public boolean getPermEnt(String app, String mod, String sub, String ent, int permType)
	{
		boolean result					= false;
		String key						= formKey(ENT, app, mod, sub, ent, permType);

		Boolean r = this.perm.get(key);

		if(r != null)
		{
			result						= r;
		}
		else result						= false;

		return result;
	}

	/**
	 * Obtiene permiso de sub modulo
	 * 
	 * @param app Nombre de applicacion
	 * @param mod Nombre de modulo
	 * @param sub Nombre de sub modulo
	 * @param permType Nombre de permiso (1, 2)
	 * 
	 * @return permiso
	 */
	public boolean getPermSub(String app, String mod, String sub, int permType)
	{
		boolean result					= false;
		String key						= formKey(SUB, app, mod, sub, "", permType);

		Boolean r = this.perm.get(key);

		if(r != null)
		{
			result						= r;
		}
		else result						= false;

		return result;
	}

	/**
	 * Obtiene permiso de modulo
	 * 
	 * @param app Nombre de applicacion
	 * @param mod Nombre de modulo
	 * @param permType Nombre de permiso (1, 2)
	 * 
	 * @return permiso
	 */
	public boolean getPermMod(String app, String mod, int permType)
	{
		boolean result					= false;
		String key						= formKey(MOD, app, mod, "", "", permType);

		Boolean r = this.perm.get(key);

		if(r != null)
		{
			result						= r;
		}
		else result						= false;

		return result;
	}

	/**
	 * Obtiene permiso de aplicacion para un tipo de permiso
	 * 
	 * @param app Nombre de applicacion
	 * @param permType Nombre de permiso
	 * 
	 * @return permiso
	 */
	public boolean getPermApp(String app, int permType)
	{
		boolean result					= false;
		String key						= formKey(APP, app, "", "", "", permType);
		Boolean r = this.perm.get(key);

		if(r != null)
		{
			result						= r;
		}
		else result						= false;

		return result;
	}

	/**
	 * Obtiene permiso de aplicacion de lectura o, si no lo tiene, de administrador
	 * 
	 * @param app Nombre de applicacion
	 * 
	 * @return permiso
	 */
	public boolean getPermApp(String app)
	{
		boolean result					= false;
		result							= getPermApp(app,PERM_LECTURA);

		if(!result) result				= getPermApp(app,PERM_ADMIN);

		return result;
	}

	/**
	 * Obtiene el hashtable con todos los permisos para busquedas internas
	 * 
	 * @return hashtable
	 */
	public Hashtable<String,Boolean> getPermHashtable()
	{
		return this.perm;
	}
}
