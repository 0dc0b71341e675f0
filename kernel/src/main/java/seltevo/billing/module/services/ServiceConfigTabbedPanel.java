package seltevo.billing.module.services;

import javax.swing.JOptionPane;

import seltevo.billing.module.common.BGPanel;

/**
 * A tab of a module's configuration, opened by ActionServiceConfigBase.
 */
public class ServiceConfigTabbedPanel extends BGPanel {
    protected void openHelp(String topic) {
        JOptionPane.showMessageDialog(this, "Справка не установлена (" + topic + ")", "Справка", JOptionPane.INFORMATION_MESSAGE);
    }
}
