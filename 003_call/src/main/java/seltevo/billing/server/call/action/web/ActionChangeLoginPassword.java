/*
 * Changes the stored password of one login in the module's user_login table after checking the old
 * one. doAction hands off to changeLoginPassword, which reads the login id and three password
 * fields, checks the new pair with checkPassword, and matches the old password against the stored
 * value as either a digest or plain text. On success it writes the digest of the trimmed new
 * password and logs the change through updatePasswordLog. Results go both into rootNode and into
 * dataMap. The login_id field is shared with the two data hooks, which mark it as the selected
 * login.
 */
package seltevo.billing.server.call.action.web;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.common.Utils;

public class ActionChangeLoginPassword extends ActionBase {

    /**
     * Set in changeLoginPassword and read by both data hooks; it stays null if the method returns
     * early on a negative mid.
     */
    private String login_id = null;

    @Override
    public void doAction() throws SQLException, BGException {
        changeLoginPassword();
    }

    private void changeLoginPassword() throws BGException {
        // The session is taken up front, created if absent, so the admin flag can be read after a
        // successful update.
        HttpSession ses = request.getSession( true );
        Document doc = rootNode.getOwnerDocument();

        // A negative module id ends the method before setData, so nothing is output here.
        if (mid < 0) { return; }

        // This id is both the query key and, after a successful update, the argument of
        // Integer.parseInt; a non-numeric value there throws NumberFormatException, which is not
        // caught in this method.
        login_id = getParameter("login", "");
        String old_pswd = getParameter("old_pswd", null);
        String pswd1 = getParameter("pswd1", null);
        String pswd2 = getParameter("pswd2", null);
        
        // If any of the three fields is missing, for example on the first visit to the form,
        // nothing is checked and the page is just filled by setData.
        if (old_pswd != null && pswd1 != null && pswd2 != null) {
            // checkPassword returns null when the pair is acceptable, otherwise the message to
            // show.
            String error = checkPassword( moduleSetup, pswd1, pswd2 );
            if( error != null )
            {
                dataMap.put("error", error);
                setWebErrorMessage(error);
            }
            else
            {
                try {
                    boolean is_pswd_valid = false;
                    
                    // The table is per module: mid 3 gives user_login_3. The login id is bound as
                    // a parameter.
                    String query = new StringBuilder("SELECT pswd FROM user_login_").append(mid).append(" WHERE id=?").toString();
                    PreparedStatement psSelectPswd = con.prepareStatement( query );
                    psSelectPswd.setString( 1, login_id );
                    ResultSet rs = psSelectPswd.executeQuery();
                    // With no row for the login, is_pswd_valid stays false, so an unknown login
                    // gets the same error as a wrong old password.
                    if(rs.next())
                    {
                        String pswd = rs.getString(1);
                        // the stored password may be either a digest or plain text
                        if(Utils.getDigest(old_pswd).equals(pswd))
                            is_pswd_valid = true;
                        else if(old_pswd.equals(pswd))
                            is_pswd_valid = true;
                    }
                    psSelectPswd.close();
                    if(!is_pswd_valid)
                    {
                    	dataMap.put("error", "Неверно введен старый пароль!");
                        rootNode.setAttribute("status", "error");
                        rootNode.appendChild( doc.createTextNode("Неверно введен старый пароль!") );
                    }
                    else if( con != null) {
                        
                        // Only the digest of the trimmed new password is stored, so spaces at
                        // either end of pswd1 are dropped. The old-password check above does not
                        // trim.
                        PreparedStatement ps = con.prepareStatement("UPDATE user_login_"+mid+" SET pswd=? WHERE id=?");
                        ps.setString(1, Utils.getDigest(pswd1.trim()));
                        ps.setString(2, login_id);
                        ps.executeUpdate();
                        ps.close();

                        rootNode.setAttribute("status", "ok");
                        dataMap.put("status", "ok");
                        // The first argument is 0 when the session carries an admin attribute,
                        // otherwise -1.
                        boolean is_admin = ses.getAttribute("admin") != null;
                        updatePasswordLog(is_admin ? 0 : -1, Integer.parseInt(login_id));
                    }
                }
                catch( SQLException e ) {
                    // Any SQLException in the check, the update or the log call ends up here as
                    // error status with the driver's message.
                    rootNode.setAttribute("status", "error");
                    rootNode.appendChild(doc.createTextNode(e.getLocalizedMessage()));
                    dataMap.put("error", e.getLocalizedMessage());
                }
            }
        }
        setData();
    }
    /**
     * Lists the contract's logins under a logins element and marks the selected one through its id
     * attribute.
     */
    @Override
    protected void setDataForXslt() {
        Element logins = createElement(rootNode, "logins");
        getLoginManager().loginsList(logins, cid);
        logins.setAttribute("id", this.login_id);
    }
	/**
	 * Adds the selected login, the module identifiers and the contract's logins to dataMap, next
	 * to any status or error set earlier.
	 */
	@Override
	protected void setDataToRequest() {
		dataMap.put("id", login_id);
    	dataMap.put("module", module);
    	dataMap.put("mid", mid);
    	dataMap.put("loginList", getLoginManager().getContractLogins(cid));
    	
	}
}
