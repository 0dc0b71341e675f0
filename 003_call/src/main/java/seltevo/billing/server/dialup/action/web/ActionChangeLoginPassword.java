/*
 * Reuses the call module's web login password change for dialup, adding nothing.
 */
package seltevo.billing.server.dialup.action.web;

public class ActionChangeLoginPassword extends seltevo.billing.server.call.action.web.ActionChangeLoginPassword {}
