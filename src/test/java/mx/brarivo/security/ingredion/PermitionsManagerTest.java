/*
 * Exercises PermitionsManager against the sample security data: login checks, loading one
 * application's permission table for a user, permission queries per level, and the user's profile.
 * getFullAccessData must run before the permission and profile getters, and a later call replaces
 * what an earlier one loaded.
 */
package mx.brarivo.security.ingredion;

import static mx.brarivo.security.ingredion.PermitionsManager.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.Map;

import org.junit.jupiter.api.Test;

import mx.brarivo.security.database.ResourceManager;

class PermitionsManagerTest
{
	/**
	 * JUnit Jupiter creates a new test instance per method by default, so this manager starts with
	 * nothing loaded in each test.
	 */
	private final PermitionsManager manager	= new PermitionsManager();

	@Test
	void loginNeedsTheUsersOwnPassword() throws Exception
	{
		assertTrue(manager.getPermLogin("admin", "admin123"));
		assertFalse(manager.getPermLogin("admin", "lector456"));
		// Another user's password and an unknown user name must both be refused.
		assertFalse(manager.getPermLogin("nadie", "admin123"));
	}

	@Test
	void adminHoldsAdminOnTheWholeTree() throws Exception
	{
		manager.getFullAccessData("Ventas", "admin");

		assertEquals(8, manager.getPermHashtable().size());
		for(Map.Entry<String,Boolean> entry : manager.getPermHashtable().entrySet())
		{
			// For admin, a key maps to true exactly when it ends with "|" and PERM_ADMIN, so every
			// other permission type in the eight entries is false.
			assertEquals(entry.getKey().endsWith("|" + PERM_ADMIN), entry.getValue(), entry.getKey());
		}
		assertTrue(manager.getPermApp("Ventas"));
		assertTrue(manager.getPermEnt("Ventas", "Clientes", "Altas", "Cliente", PERM_ADMIN));
		assertFalse(manager.getPermEnt("Ventas", "Clientes", "Altas", "Proveedor", PERM_ADMIN));
		assertEquals("Administrador", manager.getUserProfile());
	}

	@Test
	void readerReadsAllButTheEntity() throws Exception
	{
		// A second manager shows that loading one user's data leaves another instance's profile
		// unchanged.
		PermitionsManager admin				= new PermitionsManager();
		admin.getFullAccessData("Ventas", "admin");
		manager.getFullAccessData("Ventas", "lector");

		assertTrue(manager.getPermApp("Ventas"));
		assertFalse(manager.getPermApp("Ventas", PERM_ADMIN));
		assertTrue(manager.getPermMod("Ventas", "Clientes", PERM_LECTURA));
		assertTrue(manager.getPermSub("Ventas", "Clientes", "Altas", PERM_LECTURA));
		assertFalse(manager.getPermSub("Ventas", "Clientes", "Altas", PERM_ADMIN));
		assertFalse(manager.getPermEnt("Ventas", "Clientes", "Altas", "Cliente", PERM_LECTURA));
		assertEquals("Consulta", manager.getUserProfile());
		assertEquals("Administrador", admin.getUserProfile());
	}

	@Test
	void unknownApplicationHasNoPermissions() throws Exception
	{
		manager.getFullAccessData("Ventas", "admin");
		// An application with no data clears the earlier results instead of keeping them.
		manager.getFullAccessData("Compras", "admin");

		assertTrue(manager.getPermHashtable().isEmpty());
		assertFalse(manager.getPermApp("Compras"));
		assertNull(manager.getUserProfile());
	}

	@Test
	void accessDataFailsWhenAQueryFails() throws Exception
	{
		try(Connection conn = ResourceManager.getConnection())
		{
			for(String table : new String[] { "Arbol", "Permisos", "Perfiles" })
			{
				// One table at a time is renamed so that a single query fails; the finally
				// restores the name for the next table and for other tests.
				conn.createStatement().execute("ALTER TABLE " + table + " RENAME TO Fuera");
				try
				{
					assertThrows(Exception.class, () -> manager.getFullAccessData("Ventas", "admin"), table);
					// A failed load leaves the table null, not empty.
					assertNull(manager.getPermHashtable());
				}
				finally
				{
					conn.createStatement().execute("ALTER TABLE Fuera RENAME TO " + table);
				}
			}
		}
	}
}
