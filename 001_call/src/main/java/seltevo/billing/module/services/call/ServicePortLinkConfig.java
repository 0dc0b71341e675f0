package seltevo.billing.module.services.call;

import seltevo.billing.module.common.Request;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;

/**
 * A tab of the module configuration: the port links of the NAS chosen from the module's NAS list.
 */
public class ServicePortLinkConfig extends ServicePortLinkEditor {
    final JComboBox nas = new JComboBox();

    public ServicePortLinkConfig() {
        dialogToolBar.addSeparator();
        dialogToolBar.add(new JLabel(" NAS: "));
        dialogToolBar.add(nas);
        nas.addActionListener(e -> {
            id = ClientUtils.getIDFromComboBox(nas);
            super.setData();
        });
    }

    /**
     * Reloads the NAS list (keeping the NAS chosen) and that NAS's links.
     */
    public void setData() {
        Request request = new Request();
        request.setModule("call");
        request.setAction("NASList");
        request.setModuleID(mid);
        Document doc = getDocument(request);
        if (ClientUtils.checkStatus(this, doc)) nas.setModel(ClientUtils.buildComboBox(XMLUtils.getNode(doc, "nas_list"), ClientUtils.getIDFromComboBox(nas)));
        id = ClientUtils.getIDFromComboBox(nas);
        super.setData();
    }
}
