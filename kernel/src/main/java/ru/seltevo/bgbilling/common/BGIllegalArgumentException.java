/*
 * Thrown with a fixed message when a request's parameters are invalid.
 */
package ru.seltevo.bgbilling.common;

import seltevo.billing.common.BGException;

public class BGIllegalArgumentException
    extends BGException
{
    public BGIllegalArgumentException()
    {
        super( "Неверные параметры запроса" );
    }
}
