/*
 * Reuses the call module's web ActionDispatchDirect for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action.web;

public class ActionDispatchDirect extends seltevo.billing.server.call.action.web.ActionDispatchDirect {}
