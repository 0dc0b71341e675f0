/*
 * Finds the contract for a login name given to the call module and returns its contract id, title
 * and password as a ModuleUser. Only logins whose date1 to date2 period includes today are
 * matched, and an empty date on either side counts as open. A name that parses to a number of at
 * least 0 is first matched against the login column. If that gives no match, the name is looked up
 * in the alias table. The result is null when the name is null or blank, when moduleId is below 0,
 * when nothing matches, or when any exception occurs, which is printed.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.ModuleUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ru.seltevo.common.Utils;

public class ModuleAuth implements seltevo.billing.server.ModuleAuth {

	@Override
	public ModuleUser findModuleUserByLogin(String login, int moduleId, int authMode, Connection con) {
		ModuleUser moduleUser = null;
		if(login!=null && login.trim().length()>0 && moduleId>-1) {
			try {
				String query = null;
				ResultSet rs = null;
				PreparedStatement ps = null;

				// With a default of -1, a name that does not parse as a number skips the login
				// column check and goes straight to the alias lookup.
				int loginDigit = Utils.parseInt(login, -1);
				if(loginDigit>=0) {
					query = "SELECT contract.id, contract.title, login.pswd FROM user_login_"+ moduleId +" AS login " 
							+ "INNER JOIN contract ON login.cid=contract.id "
							+ " WHERE "
							+ "(login.date1 IS NULL OR login.date1<=CURDATE() ) AND "
							+ "(login.date2 IS NULL OR login.date2>=CURDATE() ) AND login.login=? " 
							+ "LIMIT 1";
					ps = con.prepareStatement(query);
					ps.setInt(1, loginDigit);
					rs = ps.executeQuery();
					if(rs.next()) {
						moduleUser = new ModuleUser();
						moduleUser.setContractId(rs.getInt(1));
						moduleUser.setContractTitle(rs.getString(2));
						moduleUser.setPassword(rs.getString(3));
					}
					ps.close();
				}

				// The alias lookup runs both for names that are not numeric and for numeric names
				// with no current login. It matches the name exactly as a string.
				if(moduleUser==null) {
					query = "SELECT contract.id, contract.title, login.pswd FROM user_alias_"+ moduleId +" AS alias " 
							+ "INNER JOIN user_login_"+ moduleId +" AS login ON alias.login_id=login.id " 
							+ "INNER JOIN contract ON login.cid=contract.id " 
							+ "WHERE "
							+ "(login.date1 IS NULL OR login.date1<=CURDATE() ) AND "
							+ "(login.date2 IS NULL OR login.date2>=CURDATE() ) AND alias.login_alias=? " 
							+ "LIMIT 1";
					ps = con.prepareStatement(query);
					// LIMIT 1 means that when several current logins share the alias, the database
					// decides which contract is returned.
					ps.setString(1, login);
					rs = ps.executeQuery();
					if(rs.next()) {
						moduleUser = new ModuleUser();
						moduleUser.setContractId(rs.getInt(1));
						moduleUser.setContractTitle(rs.getString(2));
						moduleUser.setPassword(rs.getString(3));
					}
					ps.close();
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return moduleUser;
	}
}
