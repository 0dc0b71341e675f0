/*
 * Reuses the call module's web ActionDispatchSession for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action.web;

public class ActionDispatchSession extends seltevo.billing.server.call.action.web.ActionDispatchSession {}
