package seltevo.billing.server.dialup.action;

/**
 * The monitor's kill or drop of session record_id: the call module's RADIUS command.
 */
public class ActionSendRadiusCommand extends seltevo.billing.server.call.action.ActionExecuteRadiusCommand {
}
