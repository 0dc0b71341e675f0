package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGControlPanelPeriod;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.table.BGTable;

import javax.swing.JList;

/**
 * Sessions report of a module. Only what the dialup report uses is here so far.
 */
public class ServiceReportPanel extends BGPanel {
    protected int cid;
    protected BGTable sessionTable = new BGTable();
    protected JList<ListItem> login = new JList<>();
    protected BGControlPanelPeriod periodPanel = new BGControlPanelPeriod();

    protected void hideVoipPart() {
    }
}
