/*
 * Links the call module's logins to contract events and data export. Tables are named per module
 * by adding mid, as in user_login_<mid>. Contract events come in two phases: the check phase only
 * calls setError on the event and returns, and the apply phase changes rows. serializeContract,
 * addLoginOptions and deleteLoginData use the connection stored by init. moduleAction and
 * getObjectEntities use the connection they are given. Subclasses supply the LoginManager used for
 * session checks and for moving logins.
 */
package seltevo.billing.server.call;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.ModuleBase;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.contract.object.bean.ModuleEntity;
import seltevo.billing.server.script.bean.event.Event;
import seltevo.billing.server.script.bean.event.system.ContractCloseEvent;
import seltevo.billing.server.script.bean.event.system.ContractDeleteEvent;
import seltevo.billing.server.script.bean.event.system.ContractWrapEvent;
import seltevo.billing.server.script.bean.event.system.ObjectMoveEvent;
import seltevo.billing.server.util.MonthForRecalc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import ru.seltevo.bgbilling.server.util.ServerUtils;

public abstract class Module extends ModuleBase
{
	@Override
	public void init(Connection con) throws SQLException
	{
		// init must run before serializeContract or a contract delete, because those paths read
		// this stored connection.
		this.con=con;
	}

	@Override
	public void serializeContract(int cid, int mid, XMLStreamWriter tables, boolean onlyCurrent) throws SQLException, XMLStreamException
	{
		String cidStr = String.valueOf(cid);
		
		// Writes the contract's rows from user_login_<mid> and returns their id values, so that
		// each login's rows in the other tables can be written after it.
		List<String> lids=ServerUtils.addItemsFromRS(con, tables, "user_login_"+mid, "cid", cidStr, "id", onlyCurrent, "date1", "date2");

		for(String lid: lids)
			addLoginOptions(tables, lid, mid);
	}
	
	/**
	 * Writes every row tied to one login id from four per-module tables. The alias table is keyed
	 * by login_id, and the other three are keyed by id.
	 */
	protected void addLoginOptions(XMLStreamWriter tables, String lid, int mid) throws SQLException, XMLStreamException
	{
		ServerUtils.addItemsFromRS(con, tables, "radius_pair_"+mid, "id", lid, null, false, null, null);
		ServerUtils.addItemsFromRS(con, tables, "radius_pair_set_"+mid, "id", lid, null, false, null, null);
		ServerUtils.addItemsFromRS(con, tables, "user_alias_"+mid, "login_id", lid, null, false, null, null);
		ServerUtils.addItemsFromRS(con, tables, "radius_pair_ip_"+mid, "id", lid, null, false, null, null);
	}
	
	@Override
	public void moduleAction(Connection con, final int mid, Event event) throws Exception
	{
		// Only the first matching event type is handled. Other event types leave the tables
		// unchanged.
		if(event instanceof ContractDeleteEvent)
		{
            ContractDeleteEvent cdEvent = (ContractDeleteEvent) event;
            // In the check phase, the first login found with an active session blocks the delete,
            // and the logins after it are not checked.
            if(cdEvent.isCheck()) {
                LoginManager loginManager = getLoginManager(con, mid);
                for(Login login : loginManager.getContractLogins(cdEvent.getContractId())) {
                    if(loginManager.hasActiveSessions(login.getId())) {
                        cdEvent.setError("Невозможно удалить договор, логин " + login.getLogin() + " имеет активную сессию.");
                        return;
                    }
                }
            } else {
                // при ONLY_MODULE_DELETE услуги договора удаляются здесь же
                if(cdEvent.isOnlyModuleDelete()){
                    deleteContractServices(event.getContractId(), mid);
                }

                // The login rows are deleted first and their ids come back, so the rows that
                // depend on each id are removed next and none are left behind.
                List<String> lids=ServerUtils.deleteRowsFromTable(con, "user_login_"+mid, "cid", String.valueOf(event.getContractId()), "id");
                for(String lid: lids)
                    deleteLoginData(lid,mid);
            }
        }
		else if(event instanceof ContractCloseEvent)
		{
			ContractCloseEvent cEvent=(ContractCloseEvent)event;
			// Only a login with its own date2 set later than the closing date blocks the close.
			// Logins with no date2 pass, because the apply phase below gives them the closing
			// date.
			if (cEvent.isCheck()){
                query="SELECT login FROM user_login_"+mid
                        +" WHERE date2 IS NOT NULL AND date2>? AND cid=? LIMIT 1";

				PreparedStatement ps = con.prepareStatement(query);
				ps.setDate(1, TimeUtils.convertDateToSqlDate(cEvent.getDate()));
				ps.setInt(2, cEvent.getContractID());
				ResultSet rs = ps.executeQuery();
				if(rs.next())cEvent.setError("Невозможно закрытие договора, логин "+rs.getString(1)+" закрывается позже даты закрытия.");
				ps.close();
			} else
				try{
					// Only open-ended logins get the closing date; logins with their own date2
					// keep it. Errors are printed and rethrown, so the contract is not closed.
					query="UPDATE user_login_"+mid
							+" SET date2=? WHERE cid=? AND date2 IS NULL";

					PreparedStatement ps = con.prepareStatement(query);
					ps.setDate(1, TimeUtils.convertDateToSqlDate(cEvent.getDate()));
					ps.setInt(2, cEvent.getContractID());
					ps.executeUpdate();
					ps.close();
				}catch(Exception e){e.printStackTrace(); throw e;}
		}
		else if(event instanceof ContractWrapEvent)
		{
            ContractWrapEvent cwEvent = (ContractWrapEvent) event;
            // A wrap is refused if any login has no opening date or still has an active session.
            // The first such login ends the check.
            if(cwEvent.isCheck()) {
                LoginManager loginManager = getLoginManager(con, mid);
                for(Login login : loginManager.getContractLogins(cwEvent.getContractID())) {
                    if(login.getDate1()==null) {
                        cwEvent.setError("Невозможно переоформить договор, логин " + login.getLogin() + " не имеет даты открытия.");
                        return;
                    }
                    if(loginManager.hasActiveSessions(login.getId())) {
                        cwEvent.setError("Невозможно переоформить договор, логин " + login.getLogin() + " имеет активную сессию.");
                        return;
                    }
                }
            } else {
                // Every login of the old contract is moved to the new contract. The months covered
                // by each login's period are gathered, and a single recalculation runs after all
                // logins have moved.
                MonthForRecalc recalcMonths = new MonthForRecalc();
                LoginManager loginManager = getLoginManager(con, mid);
                for(Login login : loginManager.getContractLogins(cwEvent.getContractID())) {
                    // The object map turns the login's old object id into the matching object on
                    // the new contract.
                    Integer objectId = cwEvent.getObjectMap().get(login.getObjectId());
                    if(objectId==null) {
                        //на новом договоре не заполнено, какой из объектов, связан с этим логином
                        objectId = 0;
                    }

                    loginManager.wrapLogin(login, cwEvent.getToContractId(), objectId, cwEvent.getDateClose(), cwEvent.getDateOpen(), 0);
                    recalcMonths.addPeriod(login.getDate1(), login.getDate2());
                }

                loginManager.recalcAfterMove(recalcMonths, cwEvent.getContractId(), cwEvent.getToContractId());
            }
        }
		else if( event instanceof ObjectMoveEvent )
		{
			// Every login tied to the moved object is detached by setting object_id to 0. The wrap
			// branch also uses 0 when no object is mapped.
			String tableName = "user_login_"+mid;
			query="UPDATE " + tableName + " SET object_id=0 WHERE object_id=?";
			PreparedStatement psUpdate = con.prepareStatement( query );
			psUpdate.setInt( 1, ((ObjectMoveEvent)event).getObjectId() );
			psUpdate.executeUpdate();
			psUpdate.close();
		}
	}
	
	/**
	 * Removes a login's rows from the four tables written by addLoginOptions, using the stored
	 * connection.
	 */
	protected void deleteLoginData(String lid,int mid) throws SQLException
	{
		ServerUtils.deleteRowsFromTable(con, "radius_pair_"+mid, "id", lid, null);
		ServerUtils.deleteRowsFromTable(con, "radius_pair_set_"+mid, "id", lid, null);
		ServerUtils.deleteRowsFromTable(con, "radius_pair_ip_"+mid, "id", lid, null);
		ServerUtils.deleteRowsFromTable(con, "user_alias_"+mid, "login_id", lid, null);
	}
	
	@Override
	public List<ModuleEntity> getObjectEntities(Connection con, int mid, int objectId)
	{
		// Builds one entity for each login attached to the object. If an exception occurs, it is
		// printed and the entities built so far are returned.
		List<ModuleEntity> result = new ArrayList<ModuleEntity>(10);

		try
		{
			String query = "SELECT login_alias FROM user_alias_"+mid+" WHERE login_id=?";
			PreparedStatement psSelectAliases = con.prepareStatement(query);

			query = "SELECT id, login, comment, date1, date2 FROM user_login_"+mid+" WHERE object_id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, objectId);

			// A single buffer is reused and cleared for each login, so aliases never carry over
			// from one login to the next.
			StringBuffer aliases = new StringBuffer(200);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				int id = rs.getInt(1);

				// выбор алиасов
				aliases.setLength(0);
				psSelectAliases.setInt(1, id);
				ResultSet rsAliases = psSelectAliases.executeQuery();
				while (rsAliases.next())
				{
					if (aliases.length() != 0)
						aliases.append(", ");
					aliases.append(rsAliases.getString(1));
				}

				String login = rs.getString(2);
				String comment = rs.getString(3);
				String period = TimeUtils.formatPeriod(rs.getDate(4), rs.getDate(5));

				ModuleEntity entity = new ModuleEntity();
				entity.setName("Логин");
				// A login user1 with aliases a1 and a2 shows as "user1 [a1, a2]", and a login with
				// no aliases shows as "user1 []".
				entity.setData(login + " [" + aliases + "]");
				entity.setComment(comment);
				entity.setPeriod(period);
				result.add(entity);
			}
			ps.close();
			psSelectAliases.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	protected abstract LoginManager getLoginManager(Connection con, int mid);
}
