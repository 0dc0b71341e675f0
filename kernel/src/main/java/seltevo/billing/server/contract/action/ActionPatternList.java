/*
 * Lists every contract pattern, sorted by title, as item elements under a patterns element, which
 * addListItems fills from the id and title columns.
 */
package seltevo.billing.server.contract.action;

import java.sql.SQLException;

import seltevo.billing.server.ActionBase;

/**
 * The contract patterns: patterns/item@id,title.
 */
public class ActionPatternList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException
    {
        addListItems( createElement( rootNode, "patterns" ), "SELECT id, title FROM contract_pattern ORDER BY title" );
    }
}
