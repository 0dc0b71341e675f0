/*
 * Form of four fixed fields plus an optional subclass panel on a grid, loading and saving one
 * contract dispatch through the server. init stores the contract, module instance, type and id and
 * must run before setData or updateData, since every request built by request() carries them.
 * setData fills the fields from the dispatch element of the load reply and then lets the subclass
 * read its extras from the reply's root; updateData sends the fields and the subclass's extras
 * with the save action.
 */
package seltevo.billing.module.contract;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;

/**
 * Editor of a contract's dispatch of a module: title, addresses, weekdays (such as "1-5,7") and status, and
 * the subclass's extra panel and parameters. Loaded and saved through the module's actions the subclass names.
 */
public abstract class ContractDispatchBaseEditor extends JPanel {
    private final JTextField title = new JTextField(30), mails = new JTextField(30), days = new JTextField(30);
    /**
     * The item objects "0" and "1" are the status codes sent on save and matched on load; the
     * titles are only shown.
     */
    private final JComboBox<ComboBoxItem> status = new JComboBox<>(new ComboBoxItem[]{new ComboBoxItem("0", "Активна"), new ComboBoxItem("1", "Отключена")});
    private int cid, mid;
    private String type, id;

    protected abstract String getModule();

    protected abstract String getLoadAction();

    protected abstract String getSaveAction();

    /**
     * Null means no extra row, since addRow skips a null field.
     */
    protected JPanel getExtraPanel() {
        return null;
    }

    /**
     * Receives the root element of the load reply, after the common fields are filled.
     */
    protected void getExtraParams(Node node) {
    }

    protected void setExtraParams(Request req) {
    }

    /**
     * Lays out the fields with the extra panel, then loads dispatch id ("0": a new one) of type for contract
     * cid of module instance mid.
     */
    public void init(int cid, int mid, String type, String id) {
        this.cid = cid;
        this.mid = mid;
        this.type = type;
        this.id = id;
        setLayout(new GridBagLayout());
        addRow(0, "Название:", title);
        addRow(1, "Адреса:", mails);
        addRow(2, "Дни недели:", days);
        addRow(3, "Статус:", status);
        // A null label lets the extra panel span both grid columns.
        addRow(4, null, getExtraPanel());
        setData();
    }

    public void setData() {
        Document doc = request(getLoadAction()).send();
        // On a failed status the fields keep whatever they held before.
        if (!ClientUtils.checkStatus(this, doc)) return;
        // Reads the first dispatch element; its attributes map to the fields as title, mails, dw
        // and status.
        Element d = XMLUtils.getElement(doc, "dispatch");
        title.setText(d.getAttribute("title"));
        mails.setText(d.getAttribute("mails"));
        days.setText(d.getAttribute("dw"));
        ClientUtils.setComboBoxSelection(status, d.getAttribute("status"));
        getExtraParams(doc.getDocumentElement());
    }

    /**
     * Saves the fields; false, after showing the server's message, when it refuses them.
     */
    public boolean updateData() {
        Request req = request(getSaveAction());
        req.setAttribute("title", title.getText());
        req.setAttribute("mails", mails.getText());
        req.setAttribute("dw", days.getText());
        req.setAttribute("status", ClientUtils.getIDFromComboBox(status));
        // Extras are added last, so a subclass may replace any common field of the same name.
        setExtraParams(req);
        return ClientUtils.checkStatus(this, req.send());
    }

    private void addRow(int y, String label, JComponent field) {
        if (field == null) return;
        // Labels sit in column 0 at their own size; fields take column 1 with horizontal weight 1,
        // so they widen with the panel.
        if (label != null) add(new JLabel(label), new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(field, new GridBagConstraints(label == null ? 0 : 1, y, label == null ? 2 : 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    }

    /**
     * Each load or save builds a fresh request from the stored ids; a null type or id is left out
     * by setAttribute.
     */
    private Request request(String action) {
        Request req = new Request();
        req.setModule(getModule());
        req.setAction(action);
        req.setModuleID(mid);
        req.setContractID(cid);
        req.setAttribute("type", type);
        req.setAttribute("id", id);
        return req;
    }
}
