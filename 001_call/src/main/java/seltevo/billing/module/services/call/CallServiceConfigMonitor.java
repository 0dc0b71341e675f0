package seltevo.billing.module.services.call;

import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

/**
 * Session monitor of a module's configuration. Only what the dialup monitor uses is here so far.
 */
public class CallServiceConfigMonitor extends ServiceConfigTabbedPanel {
    protected BGTable tableLog = new BGTable();

    protected void hideVoipPart() {
    }
}
