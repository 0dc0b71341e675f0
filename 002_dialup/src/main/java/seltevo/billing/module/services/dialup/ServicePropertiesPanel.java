/*
 * Holds two tabs, a login list and accounting periods, and forwards setData and the new, copy,
 * delete and edit actions to whichever tab is selected. init passes the contract and item ids to
 * both tabs. Each tab switch reloads the newly selected tab.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.services.ServicePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Диалапный логин. Панель свойств.
 */
public class ServicePropertiesPanel extends ServicePanel {
    private JTabbedPane tabPanel = new JTabbedPane();
    private LoginPanel loginPanel = new LoginPanel();
    private CalculatePeriodPanel periodPanel = new CalculatePeriodPanel();

    public ServicePropertiesPanel() {
        jbInit();
    }

    private void jbInit() {
        tabPanel.add(loginPanel, "Логины");
        tabPanel.add(periodPanel, "Учетные периоды");
        // Selecting a tab calls setData, which reloads only that tab.
        tabPanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                setData();
            }
        });

        setLayout(new GridBagLayout());
        add(tabPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void init(JFrame parentFrame, int cid, int id, int objectId) {
        super.init(parentFrame, cid, id, objectId);
        // The period panel is initialised without the objectId.
        loginPanel.init(parentFrame, cid, id, objectId);
        periodPanel.init(parentFrame, cid, id);
    }

    /**
     * Every tab must be a BGPanel; the cast fails for any other component.
     */
    public void setData() {
        ((BGPanel) tabPanel.getSelectedComponent()).setData();
    }

    public void newItem() {
        ((BGPanel) tabPanel.getSelectedComponent()).newItem();
    }

    public void copyItem() {
        ((BGPanel) tabPanel.getSelectedComponent()).copyItem();
    }

    public void deleteItem() {
        ((BGPanel) tabPanel.getSelectedComponent()).deleteItem();
    }

    public void editItem() {
        ((BGPanel) tabPanel.getSelectedComponent()).editItem();
    }
}
