/*
 * Moves a login to another contract from a given date. The old login ends on the day before that
 * date and continues on contract cid_to from the date itself. The move is checked against the
 * login's dates, its active sessions and, when enabled, the closed accounting period. After the
 * move, charges are recalculated for both contracts over the months from the login's opening date
 * up to today.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.BaseException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.util.MonthForRecalc;

import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionWrapLogin
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        final int lid = this.getIntParameter( "lid", -1 );
        final Date dateOpen = this.getDateParameter( "from_date" );
        final int cidTo = this.getIntParameter( "cid_to", -1 );

        // All three parameters are required; otherwise the else branch throws
        // BGIllegalArgumentException.
        if( lid > 0 && dateOpen != null && cidTo > 0 )
        {
            final LoginManager loginManager = this.getLoginManager();

            Login login = loginManager.getLoginByID( lid );
            if( login == null )
                throw new BGException( "Логин не найден!" );

            // A move date after the login's closing date is refused. A login with no closing date
            // passes this check.
            if( login.getDate2() != null && TimeUtils.dateBefore( login.getDate2(), dateOpen ) )
            {
                throw new BGException( "Невозможен перенос с даты позднее даты закрытия логина" );
            }
            if( loginManager.hasActiveSessions( lid ) )
            {
                throw new BGException( "У логина есть активные сессии, перенос невозможен." );
            }
            if( login.getDate1() == null )
            {
                throw new BGException( "Невозможно перенести логин, т.к. он не имеет даты открытия." );
            }

            // The closed-period check uses the later of the move date and the login's opening
            // date. For a login opened on the 10th and moved from the 1st, the 10th is checked.
            Date checkDate = dateOpen;
            if( TimeUtils.dateBefore( checkDate, login.getDate1() ) )
                checkDate = login.getDate1();

            if( this.isDateCheckingEnabled( "ActionWrapLogin" ) && !this.checkDatesByClosedDate( checkDate, null ) )
                throw new BGException( "Переносимый период логина пересекается с закрытым периодом!" );

            // The old part closes one day before the new part opens, so the two periods meet
            // without overlap; a move from the 15th closes the old part on the 14th.
            final Date dateClose = TimeUtils.getPrevDay( dateOpen );

            try
            {
                MonthForRecalc months = new MonthForRecalc();
                // The recalculation range is fixed before the move and runs from the original
                // opening date to the current moment.
                months.addPeriod( login.getDate1(), new Date() );

                loginManager.wrapLogin( login, cidTo, 0, dateClose, dateOpen, this.userID );
                loginManager.recalcAfterMove( months, cid, cidTo );
            }
            catch( BaseException e )
            {
                // Only the message is kept when a BaseException is rethrown as BGException.
                throw new BGException( e.getMessage() );
            }
        }
        else
            throw new BGIllegalArgumentException();
    }
}
