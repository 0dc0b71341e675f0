/*
 * Root checked exception of the billing code; callers must catch or declare it. Its constructors
 * only pass message and cause to Exception.
 */
package seltevo.billing.common;

public class BaseException
    extends Exception
{
    public BaseException( String message )
    {
        super( message );
    }

    public BaseException( Throwable cause )
    {
        super( cause );
    }

    public BaseException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
