/*
 * Lists every payment type in id order as item elements under a payment_types element, with
 * addListItems filling them from the query's id and title columns.
 */
package seltevo.billing.server.contract.action;

import java.sql.SQLException;

import seltevo.billing.server.ActionBase;

/**
 * The payment types of contract payments: payment_types/item@id,title.
 */
public class ActionPaymentTypeList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException
    {
        addListItems( createElement( rootNode, "payment_types" ), "SELECT id, title FROM payment_type ORDER BY id" );
    }
}
