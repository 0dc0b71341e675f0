/*
 * Dialup's NAS services list, reusing the call module's action unchanged.
 */
package seltevo.billing.server.dialup.action;

public class ActionGetNasServices extends seltevo.billing.server.call.action.ActionGetNasServices {
}
