/*
 * Reuses the call module's Radius-attributes panel with its own layout: the inherit panel runs
 * across the top, and the attribute-set and attributes panels sit below it as two tabs.
 */
package seltevo.billing.module.services.dialup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTabbedPane;

/**
 * Диалапный логин. Панель свойств - Radius-атрибуты.
 */
public class SPP_RadiusAttribytes extends seltevo.billing.module.services.call.SPP_RadiusAttribytes {
    /**
     * Overrides the inherited jbInit; the three panel fields are assigned first because the layout
     * below adds them.
     */
    protected void jbInit() throws Exception {
        this.attributesPanel = new SPP_RadiusAttribytes.AttributesPanel(true);
        this.inheritPanel = new SPP_RadiusAttribytes.InheritPanel();
        this.attributeSetPanel = new SPP_RadiusAttribytes.AttributeSetPanel();
        this.setLayout(new GridBagLayout());
        JTabbedPane tabbed = new JTabbedPane();
        tabbed.add(this.attributeSetPanel, "Набор атрибутов");
        tabbed.add(this.attributesPanel, "Атрибуты");
        // Row 0 fills only horizontally; row 1 has vertical weight 1, so the tabs take the extra
        // height.
        this.add(this.inheritPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(tabbed, new GridBagConstraints(0, 1, 1, 1, 0.6D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
}
