package seltevo.billing.server.dialup.action;

/**
 * The logins of a contract in the dialup module, as the call module lists them.
 */
public class ActionContractInfo extends seltevo.billing.server.call.action.ActionContractInfo {
}
