/*
 * Moves a login from the request's contract to the contract given by cid_to, then recalculates
 * both contracts. It refuses when any id is not positive, when the login has active sessions, or
 * when the login is not found. The months to recalculate come from the login's date1 to date2
 * period and are collected before moveLogin runs; recalcAfterMove follows the move.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.BaseException;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.util.MonthForRecalc;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * 
 * Перенос логина из одного контракта в другой.
 * 
 */
public class ActionMoveLogin extends ActionBase
{

    @Override
    public void doAction() throws SQLException, BGException
    {
        int lid=getIntParameter("lid", 0);
        int cidTo=getIntParameter("cid_to", -1);
        
        // lid defaults to 0 and cid_to to -1, so a missing parameter fails here.
        if(mid <= 0 || lid <=0 || cid <=0 || cidTo <=0)
            throw new BGIllegalArgumentException();
        
        LoginManager loginManager=getLoginManager();
        
        if(loginManager.hasActiveSessions(lid))
            throw new BGException("У логина есть активные сессии, перенос невозможен.");
        
        Login login=loginManager.getLoginByID(lid);
        
        if(login==null)
            throw new BGException("Логин не найден.");
        
        MonthForRecalc months;
        
        try //начало перерасчета при переносе      
        {
            
            months = new MonthForRecalc();
            months.addPeriod(login.getDate1(), login.getDate2());
        
            loginManager.moveLogin(login, cid, cidTo, 0, userID);
            loginManager.recalcAfterMove(months, cid, cidTo);
        }
        catch(BaseException e)
        {
            throw new BGException(e.toString());
        }
    }
}
