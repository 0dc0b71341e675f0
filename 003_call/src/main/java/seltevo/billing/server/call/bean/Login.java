package seltevo.billing.server.call.bean;

import java.util.Date;

/**
 * A row of user_login_<mid>: a login (a number) of a contract for a period. Filled by LoginManager.
 */
public class Login
{
	int id;
	int cid;
	int login;
	String pswd;
	Date date1;
	Date date2;
	int status;
	int session;
	int objectId;
	String comment = "";

	public int getId() { return id; }
	public int getCid() { return cid; }
	public int getLogin() { return login; }
	public String getPswd() { return pswd; }
	public void setPswd(String pswd) { this.pswd = pswd; }
	public Date getDate1() { return date1; }
	public Date getDate2() { return date2; }
	public int getStatus() { return status; }
	public int getObjectId() { return objectId; }
}
