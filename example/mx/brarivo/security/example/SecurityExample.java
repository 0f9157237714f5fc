package mx.brarivo.security.example;

import java.util.Map;
import java.util.TreeMap;

import mx.brarivo.security.ingredion.PermitionsManager;

/**
 * Example: does a web application's part with the library
 * 
 */

public class SecurityExample
{
	/**
	 * Logs the user in and prints the user's profile and permissions
	 * 
	 * @param args application, user name and password
	 * @throws Exception when the security database fails
	 */
	public static void main(String[] args) throws Exception
	{
		String app							= args[0];
		String username						= args[1];
		PermitionsManager manager			= new PermitionsManager();

		if(!manager.getPermLogin(username, args[2]))
		{
			System.out.println("Login refused for " + username);
			return;
		}

		manager.getFullAccessData(app, username);

		System.out.println("Profile: " + manager.getUserProfile());
		System.out.println("May use " + app + ": " + manager.getPermApp(app));

		for(Map.Entry<String,Boolean> entry : new TreeMap<String,Boolean>(manager.getPermHashtable()).entrySet())
		{
			System.out.println(entry.getKey() + " = " + entry.getValue());
		}
	}
}
