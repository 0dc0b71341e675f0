package seltevo.billing.server;

import java.sql.Connection;

/**
 * Finds the subscriber behind a login of a module instance, for the sign-in to the web cabinet.
 */
public interface ModuleAuth
{
    ModuleUser findModuleUserByLogin( String login, int moduleId, int authMode, Connection con );
}
