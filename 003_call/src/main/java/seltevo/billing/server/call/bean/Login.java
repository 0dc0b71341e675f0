/*
 * Holds one login row as LoginManager reads it; the fields are package-private, so the manager in
 * this package fills them directly, while id and login can only be read from outside.
 */
package seltevo.billing.server.call.bean;

import java.util.Date;

/**
 * A row of user_login_<mid>: a login (a number) of a contract for a period. Filled by LoginManager.
 */
public class Login
{
	/**
	 * Generated key of the row, set by LoginManager when it inserts the login.
	 */
	int id;
	int cid;
	int login;
	String pswd;
	Date date1;
	Date date2;
	int status;
	int session;
	int objectId;
	/**
	 * Starts as empty text, though a row read from the database may set it to null.
	 */
	String comment = "";

	public int getId() { return id; }
	public int getCid() { return cid; }
	public void setCid(int cid) { this.cid = cid; }
	public int getLogin() { return login; }
	public String getPswd() { return pswd; }
	public void setPswd(String pswd) { this.pswd = pswd; }
	public Date getDate1() { return date1; }
	public void setDate1(Date date1) { this.date1 = date1; }
	public Date getDate2() { return date2; }
	public void setDate2(Date date2) { this.date2 = date2; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getSession() { return session; }
	public void setSession(int session) { this.session = session; }
	public int getObjectId() { return objectId; }
	public void setObjectId(int objectId) { this.objectId = objectId; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
}
