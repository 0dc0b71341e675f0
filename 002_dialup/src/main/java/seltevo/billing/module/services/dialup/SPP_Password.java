/*
 * Reuses the call module's password panel, setting its table header with key "1".
 */
package seltevo.billing.module.services.dialup;

public class SPP_Password extends seltevo.billing.module.services.call.SPP_Password {
    public SPP_Password() {
        table.setHeader(rb_name, "1");
    }
}
