/*
 * Reuses the call module's web ActionLoginDirect for voice, adding no members.
 */
package seltevo.billing.server.voice.action.web;

public class ActionLoginDirect extends seltevo.billing.server.call.action.web.ActionLoginDirect {}
