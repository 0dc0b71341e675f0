/*
 * The saving variant of the amounts dispatch editor: its action only calls save.
 */
package seltevo.billing.server.dialup.action;

import seltevo.billing.common.BGException;

import java.sql.SQLException;

public class ActionContactDispatchAmountDialUpEditorUpdate extends ActionContactDispatchAmountDialUpEditor
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		save();
	}
}
