/*
 * Reuses the call module's web ActionDispatchSession for voice, adding no members.
 */
package seltevo.billing.server.voice.action.web;

public class ActionDispatchSession extends seltevo.billing.server.call.action.web.ActionDispatchSession {}
