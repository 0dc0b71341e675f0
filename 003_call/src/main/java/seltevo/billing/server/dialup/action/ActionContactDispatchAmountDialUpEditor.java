package seltevo.billing.server.dialup.action;

import seltevo.billing.server.call.action.ActionContractDispatchEditor;
import seltevo.billing.server.call.bean.DispatchLoginsAmount;

/**
 * The contract's logins-amount dispatch for the client's editor (which names it so).
 */
public class ActionContactDispatchAmountDialUpEditor extends ActionContractDispatchEditor
{
	public ActionContactDispatchAmountDialUpEditor()
	{
		super(DispatchLoginsAmount::new, false);
	}
}
