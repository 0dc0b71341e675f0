/*
 * Sets a new password for a login, taken either from the "value" parameter or generated when
 * "set_pswd" is non-blank. The password is validated against the module settings before the login
 * manager stores it together with the acting user's id.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.util.PswdGen;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Обновление пароля
 */
public class ActionUpdatePassword
    extends ActionBase
{
    public void doAction()
        throws SQLException, BGException
    {
        int lid = this.getIntParameter( "lid", -1 );
        int mid = this.getIntParameter( "mid", -1 );
        String value = this.getParameter( "value" );

        final String updateAuto = this.getParameter("set_pswd" );

        // Generation happens before every check, so a generated password also goes through the
        // blank test and checkPassword.
        if (this.notBlankString(updateAuto))
        {
            value = PswdGen.generatePasswordRTU( moduleSetup.getPasswordLengthAuto(), moduleSetup.getPasswordChars());
        }

        // Both ids must be zero or more, and -1 is the default when a parameter is absent.
        if( lid < 0 || mid < 0 )
        {
            throw new BGIllegalArgumentException();
        }

        if( this.isBlankString( value ) )
        {
            throw new BGException( "Не указан пароль!" );
        }

        // The value is passed as both arguments; a non-null result is an error message and aborts
        // the update.
        String error = this.checkPassword( this.moduleSetup, value, value );

        if ( error != null )
        {
            throw new BGException( error );
        }

        this.getLoginManager().updatePassword( lid, value, this.userID );
    }
}
