/*
 * Adds a login choice for dialup to the base contract dispatch editor. getExtraPanel builds a
 * combo box. getExtraParams fills it from the logins element of the loaded data and preselects the
 * login named by the selLID attribute. setExtraParams sends the chosen login as the lid attribute
 * on save. getExtraPanel must run before either params method, because both use the combo it
 * creates.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.contract.ContractDispatchBaseEditor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;

public class ContractDispatchLoginSessionsDialUpEditor extends ContractDispatchBaseEditor {

    JComboBox dispatchLogin;

    @Override
    protected JPanel getExtraPanel() {
        dispatchLogin = new JComboBox();

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel("Логины: "), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
                , new Insets(5, 5, 0, 0), 0, 0));

        panel.add(dispatchLogin, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
                , new Insets(5, 5, 0, 0), 0, 0));

        return panel;
    }

    protected String getModule() {
        return "dialup";
    }

    protected void getExtraParams(Node node) {
        Node logins = XMLUtils.findElement(node, "logins");

        // The node is cast to Element to read selLID, which picks the preselected combo entry.
        ClientUtils.buildComboBox(dispatchLogin, logins, ((Element) node).getAttribute("selLID"));
    }

    protected String getLoadAction() {
        return "ContractDispatchLoginSessionDialUpEditor";
    }

    protected String getSaveAction() {
        return "ContractDispatchLoginSessionDialUpEditorUpdate";
    }

    protected void setExtraParams(Request req) {
        ComboBoxItem itemLogin = (ComboBoxItem) dispatchLogin.getSelectedItem();
        // The selected login's object is wrapped in fixed markers; for example, login 12 is sent
        // as lid%v%12%p%.
        req.setAttribute("lid"
                , new StringBuilder("lid%v%").append(itemLogin.getObject()).append("%p%").toString());
    }
}
