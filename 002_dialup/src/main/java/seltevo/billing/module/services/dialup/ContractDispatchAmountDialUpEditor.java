/*
 * Points the base contract dispatch editor at the dialup module and names the server actions it
 * uses to load and save its settings.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.contract.ContractDispatchBaseEditor;

public class ContractDispatchAmountDialUpEditor extends ContractDispatchBaseEditor {
	protected String getModule() {
		return "dialup";
	}

	protected String getLoadAction() {
		return "ContactDispatchAmountDialUpEditor";
	}

	protected String getSaveAction() {
		return "ContactDispatchAmountDialUpEditorUpdate";
	}
}
