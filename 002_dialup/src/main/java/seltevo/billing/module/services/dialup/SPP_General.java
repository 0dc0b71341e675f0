/*
 * Edits the general properties of one dialup login: the read-only login name, the validity period,
 * a password typed twice with an auto-generate flag, the object, alias, access state, session
 * limit and comment. setData asks the server for "GeneralLoginInfo" on the current id and hands
 * the reply to setDocument. setDocument fills the fields and puts a fixed sixteen-asterisk mask
 * into both password fields. updateData checks the two password entries and the period start, then
 * sends "UpdateLoginInfo" and takes the login id from the reply, so a login created through this
 * form keeps its new id for later calls. The constructor lays out the components first and then
 * fills the access and session lists.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.BGControlPanelPeriod;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.services.ServicePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.GregorianCalendar;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Диалапный логин. Панель свойств. - Общее.
 */
public class SPP_General extends ServicePanel {
    /**
     * The start date is required by updateData; setDocument shows today when the server gives no
     * start.
     */
    private BGControlPanelPeriod period = new BGControlPanelPeriod();
    private JPasswordField jPasswordField1 = new JPasswordField();
    private JPasswordField jPasswordField2 = new JPasswordField();
    /**
     * When ticked, updateData adds set_pswd=1 to the request, whatever is typed in the password
     * fields.
     */
    private JCheckBox generate = new JCheckBox("авто");
    /**
     * Only read by updateData when objectId is not positive; its items come from buildObjectCombo
     * at the end of setDocument.
     */
    private BGComboBox object_CB = new BGComboBox();
    private JTextField alias = new JTextField();
    /**
     * Holds two items whose positions are the values exchanged with the server: index 0 for status
     * "0" and index 1 for any other status.
     */
    private JComboBox access = new JComboBox();
    private JTextField login = new JTextField();
    /**
     * Items "0" to "10", where "0" means no limit; the combo is editable, so a larger limit can be
     * typed and then arrives as a plain String instead of a ComboBoxItem.
     */
    private JComboBox session = new JComboBox();
    private JTextArea comment = new JTextArea();

    public SPP_General() {
        // jbInit failures are only printed, so the list items below are still added to whatever
        // part of the layout was built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        access.addItem(new ComboBoxItem("0", "разрешен"));
        access.addItem(new ComboBoxItem("1", "запрещен"));

        session.addItem(new ComboBoxItem("0", "не ограничено"));
        // Adds "1" through "10", giving eleven entries together with the "0" item.
        for (int i = 1; i < 11; i++) {
            session.addItem(new ComboBoxItem(String.valueOf(i), String.valueOf(i)));
        }
    }

    //Component initialization
    private void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());
        JPanel accessComboPanel = new JPanel();
        JPanel sessionLimitPanel = new JPanel();
        JPanel aliasPanel = new JPanel();
        JPanel loginPanel = new JPanel();
        JPanel commentPanel = new JPanel();
        JPanel accessPanel = new JPanel();
        JPanel passwdPanel = new JPanel();
        JScrollPane jScrollPane2 = new JScrollPane();
        JPanel objectPanel = new JPanel(new GridBagLayout());

        objectPanel.setBorder(new BGTitleBorder(" Объект "));
        objectPanel.add(object_CB, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        accessComboPanel.setLayout(new GridBagLayout());
        accessComboPanel.setBorder(new BGTitleBorder(" Доступ "));
        sessionLimitPanel.setLayout(new GridBagLayout());
        session.setEditable(true);
        aliasPanel.setLayout(new GridBagLayout());
        commentPanel.setLayout(new GridBagLayout());
        commentPanel.setBorder(new BGTitleBorder(" Комментарий "));
        comment.setLineWrap(true);
        comment.setWrapStyleWord(true);
        loginPanel.setLayout(new GridBagLayout());
        // The login name comes only from the server reply and is never sent back by updateData.
        login.setEnabled(false);
        login.setMinimumSize(new Dimension(110, 25));
        login.setPreferredSize(new Dimension(110, 25));
        login.setEditable(false);
        login.setColumns(10);
        login.setHorizontalAlignment(SwingConstants.CENTER);
        loginPanel.setBorder(new BGTitleBorder(" Логин "));
        alias.setMinimumSize(new Dimension(220, 25));
        alias.setPreferredSize(new Dimension(220, 25));
        alias.setColumns(20);
        sessionLimitPanel.setBorder(new BGTitleBorder(" Кол-во сессий "));
        aliasPanel.setBorder(new BGTitleBorder(" Алиас(ы) "));
        accessPanel.setLayout(new GridBagLayout());
        passwdPanel.setBorder(new BGTitleBorder(" Пароль "));
        passwdPanel.setLayout(new GridBagLayout());
        // A tiny minimum and preferred width lets the 0.5 weights given when the fields are added
        // split the row evenly, instead of each field's own width deciding.
        jPasswordField2.setMinimumSize(new Dimension(4, 25));
        jPasswordField2.setPreferredSize(new Dimension(4, 25));
        jPasswordField1.setMinimumSize(new Dimension(4, 25));
        jPasswordField1.setPreferredSize(new Dimension(4, 25));

        // Grid: row 0 holds login, alias and period in columns 0 to 2, and row 1 holds the
        // password pair across columns 0-1 and the access/session block from column 2. Rows 2 and
        // 3 span three columns, and only the comment row has vertical weight, so it takes any
        // extra height.
        add(period, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(objectPanel, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(loginPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(commentPanel, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        commentPanel.add(jScrollPane2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        jScrollPane2.setViewportView(comment);
        add(aliasPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        loginPanel.add(login, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        aliasPanel.add(alias, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        add(accessPanel, new GridBagConstraints(2, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        accessPanel.add(sessionLimitPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        sessionLimitPanel.add(session, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        accessPanel.add(accessComboPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        accessComboPanel.add(access, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        add(passwdPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        passwdPanel.add(jPasswordField1, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        passwdPanel.add(jPasswordField2, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // The checkbox keeps its natural size (fill NONE, weight 0) while the two password fields
        // share the remaining width.
        passwdPanel.add(generate, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    }

    /**
     * Обновляет данные.
     */
    public boolean updateData() {
        // Length is compared before the character loop so the loop never indexes past the shorter
        // array; for example "abc" and "abd" pass the length test and fail at index 2.
        char[] pswd1 = jPasswordField1.getPassword();
        char[] pswd2 = jPasswordField2.getPassword();
        if (pswd1.length != pswd2.length) {
            JOptionPane.showMessageDialog(parentFrame, "Пароли не совпадают", "Сообщение", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        for (int i = 0; i < pswd1.length; i++) {
            if (pswd1[i] != pswd2[i]) {
                JOptionPane.showMessageDialog(parentFrame, "Пароли не совпадают", "Сообщение", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // The request is built before the period check, but nothing is sent if the start date is
        // blank.
        Request request = new Request();
        request.setModule(module);
        request.setAction("UpdateLoginInfo");
        request.setModuleID(mid);
        request.setAttribute("lid", Utils.parseInt(id));
        request.setContractID(cid);
        if (Utils.isEmptyString(period.getDateString1())) {
            JOptionPane.showMessageDialog(this, "Укажите начало периода!", "Сообщение", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        request.setAttribute("date1", period.getDateString1());
        request.setAttribute("date2", period.getDateString2());
        // A panel opened for a fixed object (objectId > 0) sends that id and ignores the combo.
        if (objectId > 0) {
            request.setAttribute("object_id", objectId);
        } else {
            request.setAttribute("object_id", ClientUtils.getIDFromComboBox(object_CB));
        }
        // Both fields hold the mask after setDocument, so an untouched password is left out of the
        // request; a typed password equal to the mask is left out the same way.
        String pswd = new String(pswd1);
        if (!pswd.equals("****************")) {
            // Passes through getLoginPassword so a subclass can change the value before it is
            // sent.
            request.setAttribute("login_pswd", getLoginPassword(pswd));
        }
        if (generate.isSelected()) {
            request.setAttribute("set_pswd", "1");
        }
        // Sends the selected index, 0 or 1, matching the status mapping in setDocument.
        request.setAttribute("access", String.valueOf(access.getSelectedIndex()));
        Object item = session.getSelectedItem();
        // A listed entry sends its key; a typed value is sent as entered.
        if (item instanceof ComboBoxItem) {
            request.setAttribute("session", ((ComboBoxItem) item).getObject());
        } else {
            request.setAttribute("session", item);
        }
        // The comment is trimmed; the alias is sent as typed.
        request.setAttribute("comment", comment.getText().trim());
        request.setAttribute("alias", alias.getText());
        Document doc = getDocument(request);
        // Keeps the current id when the reply's login element has no id attribute.
        id = XMLUtils.getAttribute(XMLUtils.selectElement(doc, "//login"), "id", id);
        return ClientUtils.checkStatus(parentFrame, doc);
    }

    /**
     * Returns the password unchanged; overriding it lets a subclass encode the value before
     * updateData sends it.
     */
    protected String getLoginPassword(String pswd) {
        return pswd;
    }

    /**
     * Устанавливает данные.
     */
    public void setData() {
        // Sets the inherited init flag on the first load.
        if (!init) {
            init = true;
        }

        Request request = new Request();
        request.setModule(module);
        request.setAction("GeneralLoginInfo");
        request.setModuleID(mid);
        request.setAttribute("lid", String.valueOf(id));

        setDocument(getDocument(request));
    }

    public void setDocument(Document doc) {
        // Stays "0" when the status check fails, so the object combo is still rebuilt, with no
        // stored object.
        String oid = "0";
        if (ClientUtils.checkStatus(parentFrame, doc)) {
            Element node = XMLUtils.selectElement(doc, "//login");
            login.setText(XMLUtils.getAttribute(node, "login", ""));
            // date1 is read twice: once to test for absence and once to show it.
            if (XMLUtils.getAttribute(node, "date1", null) == null) {
                period.setDateCalendar1(new GregorianCalendar());
            } else {
                period.setDateString1(XMLUtils.getAttribute(node, "date1", null));
            }
            period.setDateString2(XMLUtils.getAttribute(node, "date2", null));
            String accessValue = XMLUtils.getAttribute(node, "status", "0");
            // Any status other than "0" selects index 1.
            access.setSelectedIndex(accessValue.equals("0") ? 0 : 1);

            // DOM getAttribute gives an empty string when the attribute is absent.
            oid = node.getAttribute("object_id");

            // An existing login (id > 0) selects the stored session value; if no list item
            // matches, for example "15", the value is put into the editable combo as text. A new
            // login starts at "0".
            if (Utils.parseInt(id) > 0) {
                if (!ClientUtils.setComboBoxSelection(session, node.getAttribute("session"))) {
                    session.setSelectedItem(node.getAttribute("session"));
                }
            } else {
                ClientUtils.setComboBoxSelection(session, "0");
            }
            comment.setText(XMLUtils.getAttributeValue(node, "comment", ""));
            alias.setText(XMLUtils.getAttributeValue(node, "alias", ""));
            // Writes the mask that updateData compares against to decide whether to send a
            // password.
            jPasswordField1.setText("****************");
            jPasswordField2.setText("****************");
        }
        // Runs even after a failed status check.
        buildObjectCombo(object_CB, true, oid);
    }
}
