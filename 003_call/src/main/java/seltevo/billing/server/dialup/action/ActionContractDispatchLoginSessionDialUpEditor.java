package seltevo.billing.server.dialup.action;

import seltevo.billing.server.call.action.ActionContractDispatchEditor;
import seltevo.billing.server.call.bean.DispatchLoginSessions;

/**
 * A login's sessions dispatch for the client's editor, with the contract's logins.
 */
public class ActionContractDispatchLoginSessionDialUpEditor extends ActionContractDispatchEditor
{
	public ActionContractDispatchLoginSessionDialUpEditor()
	{
		super(DispatchLoginSessions::new, true);
	}
}
