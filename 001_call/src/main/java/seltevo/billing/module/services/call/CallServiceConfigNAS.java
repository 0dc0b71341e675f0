/*
 * Swing panel for managing NAS entries of the call module: a table lists the NAS records, and
 * double-clicking one, or the edit or new actions, opens an editor below it. The editor holds the
 * identifier, vendor, address, secret, period and comment, plus tabs for per-NAS configs, shared
 * templates and a preprocessing script. Every server exchange is a Request with module "call", the
 * module id and an action name, and widgets change only after ClientUtils.checkStatus accepts the
 * reply Document. The per-NAS config tab swaps a table card and an editor card in one CardLayout
 * and flips buttons between a browse set and an edit set. The shared tab does the same by toggling
 * visibility, and its listener keeps its own state. OK gathers every field, the chosen radio
 * config and the ticked shared templates into one UpdateNasInfo request, then reloads the list.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGControlPanelPeriod;
import seltevo.billing.module.common.BGTextField;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.BSHEditor;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.ConfigEditorPane;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGRadio;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;
import ru.seltevo.common.client.table.BGTableModelXML;

public class CallServiceConfigNAS extends ServiceConfigTabbedPanel {
    /**
     * True while the per-NAS editor holds a config started with New rather than opened from the
     * table; saveConfigButton_actionPerformed uses it to choose between inserting a top row and
     * replacing the selected row.
     */
    private boolean newConfig = false;
    /**
     * Id of the per-NAS config being opened, saved or deleted; null after New so the save request
     * carries no config_id, and overwritten with the id from the server's reply after a save.
     */
    private String config_id = null;
    /**
     * Holds the NAS start and end dates as strings; editRow fills them from date1 and date2 and OK
     * sends them back under the same names.
     */
    private BGControlPanelPeriod periodPanel = new BGControlPanelPeriod();
    /**
     * OK, Cancel, Restore and Help buttons under the editor; their action commands are dispatched
     * in bGControlPanel_02_actionPerformed.
     */
    private BGButtonPanelRestoreOkCancelHelp bGControlPanel_02 = new BGButtonPanelRestoreOkCancelHelp();
    /**
     * Read through getPassword on OK; editRow fills it with a run of asterisks when the reply has
     * no secret attribute.
     */
    private JPasswordField secret = new JPasswordField();
    /**
     * Switches configViewAndEditPanel between the cards registered as "table" and "editor" in
     * jbInit; every show call must use one of those two names.
     */
    private CardLayout cardLayout1 = new CardLayout();
    private JTextField ipaddr = new JTextField();
    private BGButton saveConfigButton = new BGButton();
    private BGButton newConfigButton = new BGButton();
    private BGButton openConfigButton = new BGButton();
    private BGButton setConfigButton = new BGButton();
    private BGButton deleteConfigButton = new BGButton();
    private BGButton cancelConfigButton = new BGButton();
    private JTextField title = new JTextField();
    private JTextArea comment = new JTextArea();
    /**
     * Built in the constructor rather than here, because its model needs moduleDoc, which is
     * loaded there first.
     */
    private BGUTable nasTable;
    /**
     * Per-NAS configs: column 0 holds the config id and column 1 a BGRadio, of which
     * setConfigButton leaves one selected; columns 2 to 4 hold date, title and user, in the order
     * saveConfigButton_actionPerformed builds rows.
     */
    private BGTable configTable = new BGTable();
    /**
     * Shared templates: same column order as configTable, but column 1 holds a Boolean tick and
     * several rows may be ticked at once.
     */
    private BGTable commonConfigTable = new BGTable();
    /**
     * Body of the per-NAS config editor card; the shared tab uses its own local pane of the same
     * name.
     */
    private ConfigEditorPane configData = new ConfigEditorPane();
    /**
     * Title of the per-NAS config editor card; a blank title blocks saving.
     */
    private BGTextField configTitle = new BGTextField();
    /**
     * Filled by buildVendorsList with ComboBoxItem entries whose object is the vendor id string,
     * matched in editRow and sent on OK.
     */
    private JComboBox vendorList = new JComboBox();
    /**
     * Lower editor area; hidden until editRow or newItem shows it, and hidden again after a
     * successful OK or on Cancel.
     */
    private JPanel editor = new JPanel();
    private JPanel configViewAndEditPanel = new JPanel();
    /**
     * Preprocessing script text, loaded from the script element of the NasInfo reply and sent
     * untrimmed on OK.
     */
    private BSHEditor scriptTA = new BSHEditor();
    
    /**
     * Model behind nasTable, filled from the NASList reply by setDocument; deleteItem reads the
     * NAS id from its column 0.
     */
    private BGTableModelXML nasTableModel;

    /**
     * The order matters: rb_name must be set before getModuleDoc and the bundle lookup, and the
     * NAS table must exist before jbInit, which attaches a mouse listener to it and places it in a
     * scroll pane.
     */
    public CallServiceConfigNAS() {
        rb_name = "seltevo.billing.module.services.call.setup";
        getModuleDoc(CallServiceConfigNAS.class);
        nasTableModel = new BGTableModelXML(
                moduleDoc, 
                ResourceBundle.getBundle(rb_name),
                "naslist");
        nasTable = new BGUTable(nasTableModel);
        // A layout failure is printed and construction carries on, so the panel still exists with
        // whatever was built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Column headers come from moduleDoc under the keys nasconfig and nasconfig_common, for
        // the per-NAS and shared tables respectively.
        configTable.setHeader(rb_name, moduleDoc, "nasconfig");
        commonConfigTable.setHeader(rb_name, moduleDoc, "nasconfig_common");
        
        // The editor stays hidden until a NAS is opened or created.
        editor.setVisible(false);
    }

    /**
     * Builds the shared-template tab: the template table, an editor panel with a title field and a
     * text pane that takes the table's place while editing, and a row of six buttons. All six
     * buttons share one listener that branches on the action command, so each command string set
     * here must match a branch in actionPerformed.
     */
    private JPanel getCommonConfigPanel() {
        
        // панель общих шаблонов
        JPanel commonConfigPanel = new JPanel(new GridBagLayout());
        // Kept as a local that the listener captures, since it is hidden and shown in turn with
        // the editor panel.
        JScrollPane tablePane = new JScrollPane(commonConfigTable);
        
        commonConfigPanel.add(tablePane, new GridBagConstraints(
                0, 0, 1, 1, 1.0, 1.0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(5, 10, 10, 10), 0, 0));
        
        JPanel commonConfigButtons = new JPanel(new GridBagLayout());
        
        BGButton saveCConfigButton = new BGButton("Сохранить");
        saveCConfigButton.setActionCommand("save");
        saveCConfigButton.setMargin(new Insets(2, 4, 2, 4));

        BGButton newCConfigButton = new BGButton("Создать");
        newCConfigButton.setActionCommand("new");
        newCConfigButton.setMargin(new Insets(2,4,2,4));
        
        BGButton openCConfigButton = new BGButton("Открыть");
        openCConfigButton.setActionCommand("open");
        openCConfigButton.setMargin(new Insets(2,4,2,4));
        
        BGButton setCConfigButton = new BGButton("Установить");
        setCConfigButton.setActionCommand("set");
        setCConfigButton.setMargin(new Insets(2,4,2,4));
        
        BGButton deleteCConfigButton = new BGButton("Удалить");
        deleteCConfigButton.setActionCommand("delete");
        deleteCConfigButton.setMargin(new Insets(2,4,2,4));
        
        BGButton cancelCConfigButton = new BGButton("Отменить");
        cancelCConfigButton.setActionCommand("cancel");
        cancelCConfigButton.setMargin(new Insets(2,4,2,4));
        
        // Grid order is New, Open, Delete, Save, Cancel, Set, the same as the per-NAS buttons in
        // jbInit.
        commonConfigButtons.add(newCConfigButton, new GridBagConstraints(
                    0, 0, 1, 1, 0, 0,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0)); 
        
        commonConfigButtons.add(openCConfigButton, new GridBagConstraints(
                1, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 0, 5,  0), 0, 0)); 
        
        commonConfigButtons.add(deleteCConfigButton, new GridBagConstraints(
                2, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 10), 0, 0)); 
        
        commonConfigButtons.add(saveCConfigButton, new GridBagConstraints(
                3, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0)); 
        
        commonConfigButtons.add(cancelCConfigButton, new GridBagConstraints(
                4, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 0, 5, 10), 0, 0));
        
        commonConfigButtons.add(setCConfigButton, new GridBagConstraints(
                5, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));

        
        JPanel commonConfigEditorPanel = new JPanel(new GridBagLayout());
        // These locals shadow the configTitle and configData fields, so the shared tab edits its
        // own title and text and leaves the per-NAS editor card untouched.
        BGTextField configTitle = new BGTextField();
        ConfigEditorPane configData = new ConfigEditorPane();
        
        commonConfigEditorPanel.add(new JLabel("Наименование"), new GridBagConstraints(
                0, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        
        commonConfigEditorPanel.add(configTitle, new GridBagConstraints(
                1, 0, 1, 1, 1, 0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        
        commonConfigEditorPanel.add(new JScrollPane(configData), new GridBagConstraints(
                0, 1, 2, 1, 1, 1,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        
        // Keeps its own newConfig and config_id, separate from the outer fields, so the shared and
        // per-NAS editors never overwrite each other's state.
        ActionListener al = new ActionListener() {
           private boolean newConfig = false;
           private String config_id = null;
            
            public void actionPerformed(ActionEvent e) {
                String command = e.getActionCommand();
                
                // New enters the edit state with blank id, title and text; the editor panel
                // replaces the table until Save or Cancel.
                if ("new".equals(command)) {
                    newConfig = true;
                    newCConfigButton.setEnabled(false);
                    openCConfigButton.setEnabled(false);
                    deleteCConfigButton.setEnabled(false);
                    saveCConfigButton.setEnabled(true);
                    cancelCConfigButton.setEnabled(true);
                    setCConfigButton.setEnabled(false);
                    config_id = null;
                    configTitle.setText("");
                    configData.setText("");
                    commonConfigEditorPanel.setVisible(true);
                    tablePane.setVisible(false);
                    
                } else if ("open".equals(command)) {
                    // Open goes ahead only when getRowID returns an id for the table's selection;
                    // otherwise nothing changes.
                    config_id = ClientUtils.getRowID(
                            CallServiceConfigNAS.this,
                            commonConfigTable,
                            "Выберите конфигурацию");
                    if (config_id != null) {
                        newConfig = false;
                        Request request = new Request();
                        request.setModule("call");
                        request.setAction("GetNasConfig");
                        request.setModuleID(mid);
                        request.setAttribute("config_id", config_id);
                        Document doc = getDocument(request);
                        // The panels and buttons switch to the edit state only after the reply
                        // passes the status check, which here is called without a parent
                        // component.
                        if (ClientUtils.checkStatus(doc)) {
                            Element config = XMLUtils.getElement(doc, "config");
                            // Title comes from the config element's title attribute, and the body
                            // from its lines joined by linesToString.
                            configTitle.setText(config.getAttribute("title"));
                            configData.setText(ClientUtils.linesToString(config));
                            newCConfigButton.setEnabled(false);
                            openCConfigButton.setEnabled(false);
                            deleteCConfigButton.setEnabled(false);
                            saveCConfigButton.setEnabled(true);
                            cancelCConfigButton.setEnabled(true);
                            setCConfigButton.setEnabled(false);
                            commonConfigEditorPanel.setVisible(true);
                            tablePane.setVisible(false);
                        }
                    }

                } else if ("save".equals(command)) {
                    // A title that is blank after trimming stops the save with a message and
                    // leaves the editor open.
                    if (configTitle.getText().trim().length() == 0) {
                        JOptionPane.showMessageDialog(
                                parentFrame, "Введите назнание",
                                "Сообщение", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    Request request = new Request();
                    request.setModule("call");
                    request.setAction("UpdateNasConfig");
                    request.setModuleID(mid);
                    // A shared template is sent with a fixed id of 0 rather than the edited NAS's
                    // id; config_id is added only when an existing template is being edited.
                    request.setAttribute("id", 0);
                    if (config_id != null) {
                        request.setAttribute("config_id", config_id);
                    }
                    request.setAttribute("title", configTitle.getText().trim());
                    request.setAttribute("config", configData.getText().trim());
                    Document doc = getDocument(request);
                    if (ClientUtils.checkStatus(parentFrame, doc)) {
                        Element config = XMLUtils.getElement(doc, "config");
                        config_id = config.getAttribute("id");
                        String userName = config.getAttribute("user");
                        String dt = config.getAttribute("dt");
                        String title = config.getAttribute("title");
                        // The row is rebuilt only when id, user, dt and title are all non-blank in
                        // the reply; otherwise an error box appears and the table is left as it
                        // was.
                        if (Utils.notBlankString(config_id) 
                                && Utils.notBlankString(userName)
                                && Utils.notBlankString(dt)
                                && Utils.notBlankString(title)) {
                            
                            // The tick in column 1 carries over only when an existing template is
                            // re-saved and its row was ticked; a new template starts unticked.
                            boolean selected = false;
                            int rowIndex = commonConfigTable.getSelectedRow(); 
                            if (rowIndex > -1) {
                                Object value = commonConfigTable.getValueAt(rowIndex, 1);
                                selected = (!newConfig) && (value instanceof Boolean) && ((Boolean)value);
                            }
                            
                            // The element order must match the table columns: id, tick, date,
                            // title, user.
                            Vector<Object> rowData = new Vector<Object>();
                            rowData.addElement(config_id);
                            rowData.addElement(selected);
                            rowData.addElement(dt);
                            rowData.addElement(title);
                            rowData.addElement(userName);
                            
                            // A new template goes to the top of the list; on an empty table addRow
                            // is used instead of insertRow at 0.
                            if (newConfig) {
                                if (commonConfigTable.getRowCount() > 0) {
                                    commonConfigTable.insertRow(0, rowData);
                                } else {
                                    commonConfigTable.addRow(rowData);
                                }
                            } else {
                                
                                // An edited template replaces its selected row in place. With 3
                                // rows and row 2 edited, removal leaves 2 rows, 2 < 2 fails, and
                                // addRow puts the row back at index 2; editing row 0 leaves 2
                                // rows, and insertRow puts it back at 0.
                                commonConfigTable.removeRow(rowIndex);
                                if (rowIndex > -1 && rowIndex < commonConfigTable.getRowCount()) {
                                    commonConfigTable.insertRow(rowIndex, rowData);
                                } else {
                                    commonConfigTable.addRow(rowData);
                                }
                            }
                            newCConfigButton.setEnabled(true);
                            openCConfigButton.setEnabled(true);
                            deleteCConfigButton.setEnabled(true);
                            saveCConfigButton.setEnabled(false);
                            cancelCConfigButton.setEnabled(false);
                            setCConfigButton.setEnabled(true);
                        } else {
                            JOptionPane.showMessageDialog(
                                    parentFrame, "config_id = null!!!",
                                    "Сообщение", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    // The editor closes and the table returns whichever way the status check went.
                    commonConfigEditorPanel.setVisible(false);
                    tablePane.setVisible(true);
                    
                } else if ("delete".equals(command)) {
                    // Delete takes the id of the selected row, asks for confirmation, and removes
                    // that row only after the server accepts DeleteNasConfig.
                    config_id = ClientUtils.getRowID(
                            CallServiceConfigNAS.this, 
                            commonConfigTable,
                            "Выберите конфигурацию");
                    if (config_id != null) {
                        if (JOptionPane.showConfirmDialog(
                                CallServiceConfigNAS.this.parentFrame,
                                "Удалить конфигурацию?", "Удаление",
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            Request request = new Request();
                            request.setModule("call");
                            request.setAction("DeleteNasConfig");
                            request.setModuleID(mid);
                            request.setAttribute("config_id", config_id);
                            if (ClientUtils.checkStatus(getDocument(request))) {
                                commonConfigTable.removeRow(commonConfigTable.getSelectedRow());
                            }
                        }
                    }
                    
                } else if ("set".equals(command)) {
                    // Set flips the tick of the selected row, so several templates can be ticked
                    // at once, unlike the single radio of the per-NAS table; column 1 must hold a
                    // Boolean for the cast.
                    int index = commonConfigTable.getSelectedRow();
                    if (index == -1) {
                        JOptionPane.showMessageDialog(
                                CallServiceConfigNAS.this,
                                "Выберите конфигурацию",
                                "Сообщение", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    Boolean selected = (Boolean)commonConfigTable.getValueAt(index, 1);
                    commonConfigTable.setValueAt(!selected, index, 1);
                    commonConfigTable.repaint();
                } else if ("cancel".equals(command)) {
                    // Cancel discards the editor contents without sending any request and returns
                    // to the browse state.
                    newCConfigButton.setEnabled(true);
                    openCConfigButton.setEnabled(true);
                    deleteCConfigButton.setEnabled(true);
                    saveCConfigButton.setEnabled(false);
                    cancelCConfigButton.setEnabled(false);
                    setCConfigButton.setEnabled(true);
                    commonConfigEditorPanel.setVisible(false);
                    tablePane.setVisible(true);
                }
            }
        };
        
        // All six buttons share the one listener, which tells them apart by action command.
        saveCConfigButton.addActionListener(al);
        cancelCConfigButton.addActionListener(al);
        newCConfigButton.addActionListener(al);
        openCConfigButton.addActionListener(al);
        setCConfigButton.addActionListener(al);
        deleteCConfigButton.addActionListener(al);
        
        // The table sits in grid row 0, the editor in row 1 and the buttons in row 2; only one of
        // the table and the editor is visible at a time.
        commonConfigPanel.add(commonConfigEditorPanel, new GridBagConstraints(
                            0, 1, 1, 1, 1, 1, 
                            GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH,
                            new Insets(0, 5, 5, 5), 0, 0));

        commonConfigPanel.add(commonConfigButtons, new GridBagConstraints(
                0, 2, 1, 1, 1, 0, 
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 5), 0, 0));
        
        // The tab starts in the browse state: editor hidden, Save and Cancel off, the other four
        // buttons on.
        commonConfigEditorPanel.setVisible(false);
        newCConfigButton.setEnabled(true);
        openCConfigButton.setEnabled(true);
        deleteCConfigButton.setEnabled(true);
        saveCConfigButton.setEnabled(false);
        cancelCConfigButton.setEnabled(false);
        setCConfigButton.setEnabled(true);

        return commonConfigPanel;
    }

    /**
     * Builds the whole panel: the NAS table on top takes the spare height, and the editor sits
     * below it. The editor's left side holds the NAS parameters; its right side holds a tab pane
     * with the per-NAS config cards, the shared tab from getCommonConfigPanel and the script tab.
     */
    private void jbInit() throws Exception {
        JLabel nameLabel = new JLabel();
        JPanel topEditorPanel = new JPanel();
        JPanel nasParamsPanel = new JPanel();
        JPanel ipaddrPanel = new JPanel();
        JPanel commentPanel = new JPanel();
        JPanel titlePanel = new JPanel();
        JPanel configEditPanel = new JPanel();
        JPanel configPanel = new JPanel(new GridBagLayout());
        JPanel secretPanel = new JPanel();
        JPanel configButtonsPanel = new JPanel();
        JPanel configTablePanel = new JPanel();
        JScrollPane nasTableScroll = new JScrollPane();
        JScrollPane commentScroll = new JScrollPane();
        JScrollPane configTableScroll = new JScrollPane();
        JScrollPane configScroll = new JScrollPane();
        JPanel vendorsPanel = new JPanel();
        // Built first so it can be added as the second tab.
        JPanel commonConfigPanel = getCommonConfigPanel();

        setLayout(new GridBagLayout());
        setSize(new Dimension(600, 400));
        
        JTabbedPane configAndScriptPanel = new JTabbedPane();
        configAndScriptPanel.add(configPanel, "Конфигурация");
        configAndScriptPanel.add(commonConfigPanel, "Общая конфигурация");        

        JPanel scriptPanel = new JPanel(new GridBagLayout());
        scriptPanel.add(scriptTA, new GridBagConstraints(
                0, 0, 1, 1, 1, 1,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        configAndScriptPanel.add(scriptPanel, "Скрипт предобработки");
        
        editor.setLayout(new GridBagLayout());
        topEditorPanel.setLayout(new GridBagLayout());
        topEditorPanel.setVisible(true);
        topEditorPanel.setBorder(new BGTitleBorder(" Редактор NAS "));
        // OK, Cancel, Restore and Help clicks are forwarded to bGControlPanel_02_actionPerformed.
        bGControlPanel_02.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bGControlPanel_02_actionPerformed(e);
            }
        });
        // Clicks on the NAS table go to bGTable0_mouseClicked, which opens the row on a left
        // double-click.
        nasTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                bGTable0_mouseClicked(e);
            }
        });

        secretPanel.setBorder(new BGTitleBorder(" Секрет "));
        secretPanel.setLayout(new GridBagLayout());
        nasParamsPanel.setLayout(new GridBagLayout());
        title.setMinimumSize(new Dimension(4, 24));
        title.setPreferredSize(new Dimension(275, 24));
        title.setRequestFocusEnabled(true);
        title.setColumns(25);
        title.setHorizontalAlignment(SwingConstants.CENTER);
        ipaddrPanel.setLayout(new GridBagLayout());
        ipaddrPanel.setBorder(new BGTitleBorder(" Адрес ( X.X.X.X ) "));
        commentPanel.setLayout(new GridBagLayout());
        commentPanel.setBorder(new BGTitleBorder(" Комментарий "));
        comment.setPreferredSize(new Dimension(220, 51));
        comment.setColumns(20);
        comment.setRows(2);
        commentScroll.setMinimumSize(new Dimension(223, 51));
        titlePanel.setLayout(new GridBagLayout());
        titlePanel.setBorder(new BGTitleBorder(" Идентификатор "));
        secret.setMinimumSize(new Dimension(110, 24));
        secret.setPreferredSize(new Dimension(110, 24));
        secret.setColumns(10);
        secret.setHorizontalAlignment(SwingConstants.CENTER);
        configEditPanel.setLayout(new GridBagLayout());
        ipaddr.setMinimumSize(new Dimension(114, 24));
        ipaddr.setPreferredSize(new Dimension(4, 24));
        ipaddr.setColumns(10);
        ipaddr.setHorizontalAlignment(SwingConstants.CENTER);
        editor.setVerifyInputWhenFocusTarget(true);
        openConfigButton.setMargin(new Insets(2, 4, 2, 4));
        openConfigButton.setText("Открыть");
        openConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openConfigButton_actionPerformed(e);
            }
        });
        // A double-click on a config row does the same as Open; the handler ignores its event, so
        // null is passed.
        configTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    openConfigButton_actionPerformed(null);
                }
            }
        });
        setConfigButton.setMargin(new Insets(2, 4, 2, 4));
        setConfigButton.setText("Установить");
        setConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setConfigButton_actionPerformed(e);
            }
        });
        deleteConfigButton.setMargin(new Insets(2, 4, 2, 4));
        deleteConfigButton.setText("Удалить");
        deleteConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteConfigButton_actionPerformed(e);
            }
        });
        // Save and Cancel start disabled; cancelConfig and the New and Open handlers always set
        // them opposite to the other four buttons.
        cancelConfigButton.setEnabled(false);
        cancelConfigButton.setMargin(new Insets(2, 4, 2, 4));
        cancelConfigButton.setText("Отменить");
        cancelConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelConfigButton_actionPerformed(e);
            }
        });
        // The cards are added below as "table" and "editor"; cancelConfig shows the table card,
        // and New and Open show the editor card.
        configViewAndEditPanel.setLayout(cardLayout1);
        configTablePanel.setLayout(new GridBagLayout());
        saveConfigButton.setEnabled(false);
        saveConfigButton.setMargin(new Insets(2, 4, 2, 4));
        saveConfigButton.setText("Сохранить");
        saveConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveConfigButton_actionPerformed(e);
            }
        });
        newConfigButton.setMargin(new Insets(2, 4, 2, 4));
        newConfigButton.setText("Создать");
        newConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newConfigButton_actionPerformed(e);
            }
        });

        configButtonsPanel.setLocale(Locale.getDefault());
        configButtonsPanel.setLayout(new GridBagLayout());
        nameLabel.setText("Наименование: ");
        vendorsPanel.setLayout(new GridBagLayout());
        vendorsPanel.setBorder(new BGTitleBorder(" Вендор "));
        // The NAS table takes all spare height; the editor row has weighty 0, so it keeps its
        // preferred height.
        add(nasTableScroll, new GridBagConstraints(
                0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        add(editor, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));
        
        editor.add(topEditorPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        topEditorPanel.add(nasParamsPanel, new GridBagConstraints(0, 0, 1, 1,
                0.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Parameter grid: row 0 holds title and vendor, row 1 address and secret, row 2 the period
        // across both columns, and row 3 the comment across both columns, taking the spare height.
        nasParamsPanel.add(ipaddrPanel, new GridBagConstraints(0, 1, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        ipaddrPanel.add(ipaddr, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));
        nasParamsPanel.add(titlePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        titlePanel.add(title, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));
        nasParamsPanel.add(periodPanel, new GridBagConstraints(0, 2, 2, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        nasParamsPanel.add(commentPanel, new GridBagConstraints(0, 3, 2, 1, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        commentPanel.add(commentScroll, new GridBagConstraints(0, 0, 1, 1, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));
        nasParamsPanel.add(secretPanel, new GridBagConstraints(1, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        secretPanel.add(secret, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));
        nasParamsPanel.add(vendorsPanel, new GridBagConstraints(1, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        vendorsPanel.add(vendorList, new GridBagConstraints(0, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        commentScroll.setViewportView(comment);
        configEditPanel.add(configScroll, new GridBagConstraints(0, 1, 2, 1,
                1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        configEditPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));
        configEditPanel.add(configTitle, new GridBagConstraints(1, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // The tab pane sits to the right of the parameter panel and takes all spare width.
        topEditorPanel.add(configAndScriptPanel, new GridBagConstraints(1, 0, 1, 1, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        configPanel.add(configViewAndEditPanel, new GridBagConstraints(0, 0, 1, 1,
                1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // These card names are the strings cardLayout1.show uses elsewhere in this class.
        configViewAndEditPanel.add(configTablePanel, "table");
        configTablePanel.add(configTableScroll, new GridBagConstraints(0, 0, 1,
                1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        configTableScroll.setViewportView(configTable);
        configViewAndEditPanel.add(configEditPanel, "editor");
        configPanel.add(configButtonsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        configButtonsPanel.add(newConfigButton, new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0));
        configButtonsPanel.add(openConfigButton, new GridBagConstraints(1, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
        configButtonsPanel.add(deleteConfigButton,
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 10), 0, 0));
        configButtonsPanel.add(saveConfigButton,
                new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 10, 5, 5), 0, 0));
        configButtonsPanel.add(cancelConfigButton,
                new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 0, 5, 10), 0, 0));
        
        configButtonsPanel.add(setConfigButton,
                new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 10, 5, 10), 0, 0));

        configScroll.setViewportView(configData);
        // The OK, Cancel, Restore and Help panel goes under the editor.
        editor.add(bGControlPanel_02, new GridBagConstraints(0, 1, 1, 1, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(10, 5, 5, 5), 0, 0));
        nasTableScroll.setViewportView(nasTable);
    }

    /**
     * Reloads the NAS list through NASList, then rebuilds the vendor combo; also run by Restore,
     * after a successful OK and after a delete.
     */
    public void setData() {
        Request request = new Request();
        request.setModule("call");
        request.setModuleID(mid);
        request.setAction("NASList");
        setDocument(getDocument(request));
        
        buildVendorsList();
    }

    /**
     * The table model is replaced only when the reply passes the status check; a failing reply
     * leaves the old rows in place.
     */
    public void setDocument(Document doc) {
        if (ClientUtils.checkStatus(this, doc)) {
            nasTableModel.setData(doc);
        }
    }

    /**
     * Loads the selected NAS with NasInfo, fills every editor control from the reply, and only
     * then shows the editor.
     */
    protected void editRow() {
        int row = nasTable.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(this, "Выберите строку для редактирования",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Column 0 of the NAS table holds the id, which is stored in the inherited id field that
        // OK and per-NAS config saves send.
        id = (String) nasTable.getValueAt(row, 0);
        if (id == null)
            return;
        Request request = new Request();
        request.setModule("call");
        request.setAction("NasInfo");
        request.setAttribute("id", id);
        request.setModuleID(mid);
        Document doc = getDocument(request);
        if (ClientUtils.checkStatus(this, doc)) {
            
            // Both config tables are refilled from the table and commonTable nodes of the same
            // reply.
            configTable.updateData(XMLUtils.getNode(doc, "table"));
            commonConfigTable.updateData(XMLUtils.getNode(doc, "commonTable"));
            Element nas = XMLUtils.getElement(doc, "nas");
            // Missing attributes fall back to defaults: a placeholder title, empty address and
            // comment, asterisks for the secret, and null dates.
            title.setText(XMLUtils.getAttributeValue(nas, "title", "без названия"));
            ipaddr.setText(XMLUtils.getAttributeValue(nas, "addr", ""));
            secret.setText(XMLUtils.getAttributeValue(nas, "secret", "***********"));
            periodPanel.setDateString1(XMLUtils.getAttributeValue(nas, "date1", null));
            periodPanel.setDateString2(XMLUtils.getAttributeValue(nas, "date2", null));
            comment.setText(XMLUtils.getAttributeValue(nas, "comment", ""));
            String configId = XMLUtils.getAttributeValue(nas, "config_id", null);
            
            // The config_id attribute is parsed as an int, giving 0 when it is missing or not a
            // number, and passed to setRadioValue for column 1.
            configTable.setRadioValue(1, Utils.parseInt(configId, 0));
            
            String vendor = XMLUtils.getAttributeValue(nas, "vendor", "0");
            
            // Picks the combo entry whose object equals the vendor string; for example, vendor "3"
            // matches an item holding "3". With no match, the previous selection stays.
            int size = vendorList.getItemCount();
            for (int i=0; i<size; i++) {
                ComboBoxItem item = (ComboBoxItem)vendorList.getItemAt(i);
                if (item.getObject().equals(vendor)) {
                    vendorList.setSelectedIndex(i);
                    break;
                }
            }
            
            
            // New config is enabled again here because newItem disables it.
            newConfigButton.setEnabled(true);
            editor.setVisible(true);
            
            Element script = XMLUtils.getElement(doc, "script");
            scriptTA.setText(ClientUtils.linesToString(script));
            
            // Resets the config tab to the browse state so an edit left open on another NAS does
            // not carry over.
            cancelConfig();
        }
    }

    /**
     * Handles the button panel under the editor by action command: reset reloads the list, ok
     * saves the NAS, cancel hides the editor, and help opens the help for this class.
     */
    public void bGControlPanel_02_actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if ("reset".equals(actionCommand)) {
            setData();
        } else if ("ok".equals(actionCommand)) {
            
            Request request = new Request();
            request.setModule("call");
            request.setAction("UpdateNasInfo");
            request.setModuleID(mid);
            // With no id, as after newItem, the request goes out without an id attribute.
            if (id != null)
                request.setAttribute("id", id);
            request.setAttribute("title", title.getText());
            request.setAttribute("secret",
                    new String(secret.getPassword()));
            request.setAttribute("addr", ipaddr.getText());
            request.setAttribute("date1", periodPanel.getDateString1());
            request.setAttribute("date2", periodPanel.getDateString2());
            request.setAttribute("comment", comment.getText().trim());
            // The config attribute is whatever configTable.getRadioValue(0, 1) returns for the
            // radio column.
            request.setAttribute("config", configTable.getRadioValue(0, 1));
            
            // Ticked shared templates are sent as a comma-joined id list: ticks on rows with ids 3
            // and 7 give "3,7", and no ticks give an empty string. A comma is added before each id
            // after the first.
            String commonConfigs = "";
            for (int i = 0; i < commonConfigTable.getRowCount(); i++) {
                if ((Boolean)commonConfigTable.getValueAt(i, 1)) {
                    if (Utils.notBlankString(commonConfigs)) {
                        commonConfigs += ",";
                    }
                    commonConfigs += (String)commonConfigTable.getValueAt(i, 0);
                }
            }
            
            request.setAttribute("common_config", commonConfigs);
            request.setAttribute("script", scriptTA.getText());

            // Vendor falls back to "0" when the combo has no selected item.
            String vendor = "0";
            ComboBoxItem item = (ComboBoxItem)vendorList.getSelectedItem();
            if (item != null) {
                vendor = (String)item.getObject();
            }

            request.setAttribute("vendor", vendor);
            // Only a successful save hides the editor and reloads the list; on failure the editor
            // stays open with its values.
            if (ClientUtils.checkStatus(this, getDocument(request))) {
                editor.setVisible(false);
                setData();
            }
            // The config tab returns to the browse state either way.
            cancelConfigButton_actionPerformed(null);
            
        } else if ("cancel".equals(actionCommand)) {
            editor.setVisible(false);
            cancelConfigButton_actionPerformed(null);
        } else if ("help".equals(actionCommand)) {
            openHelp(CallServiceConfigNAS.class.getName());
        }
    }

    /**
     * Only left-button double-clicks open a NAS; clicks with other buttons are ignored.
     */
    private void bGTable0_mouseClicked(MouseEvent e) {
        // Test left button
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
            return;
        if (e.getClickCount() == 2) {
            editRow();
        }
    }

    /**
     * Entry point for the edit action, same as double-clicking a row.
     */
    public void editItem() {
        editRow();
    }

    /**
     * Clears the editor for a new NAS: id becomes null so OK sends none, the text fields are
     * blanked, and the per-NAS config table is emptied.
     */
    public void newItem() {
        id = null;
        title.setText("New NAS");
        secret.setText("");
        comment.setText("");
        ipaddr.setText("");
        scriptTA.setText("");
        periodPanel.setDateString1(null);
        periodPanel.setDateString2(null);
        configTable.removeRows();
        // The common templates stay listed, but none is ticked for a new NAS.
        for (int i = 0; i < commonConfigTable.getRowCount(); i++) {
            commonConfigTable.setValueAt(false, i, 1);
        }
        // A config edit left open on another NAS is closed first.
        cancelConfig();
        // New config is disabled for a NAS that has no id yet; editRow enables it again.
        newConfigButton.setEnabled(false);
        editor.setVisible(true);
    }

    /**
     * Deletes the selected NAS after confirmation and reloads the list once the server accepts
     * DeleteNas.
     */
    public void deleteItem() {
        int row = nasTable.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(this, "Выберите строку для удаления",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The id comes from column 0 of the model and is kept in the inherited id field.
        id = (String) nasTableModel.getValueAt(row, 0);
        if (id == null)
            return;
        if (JOptionPane.showConfirmDialog(parentFrame, "Удалить NAS?",
                "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            Request request = new Request();
            request.setModule("call");
            request.setAction("DeleteNas");
            request.setAttribute("id", id);
            request.setModuleID(mid);
            if (ClientUtils.checkStatus(parentFrame, getDocument(request))) {
                setData();
            }
        }
    }

    /**
     * Opens a blank per-NAS config in the editor card; config_id is cleared so the save request
     * omits it.
     */
    private void newConfigButton_actionPerformed(ActionEvent e) {
        
        newConfig = true;
        newConfigButton.setEnabled(false);
        openConfigButton.setEnabled(false);
        deleteConfigButton.setEnabled(false);
        saveConfigButton.setEnabled(true);
        cancelConfigButton.setEnabled(true);
        setConfigButton.setEnabled(false);
        config_id = null;
        configTitle.setText("");
        configData.setText("");
        cardLayout1.show(configViewAndEditPanel, "editor"); 
    }

    /**
     * Loads the selected per-NAS config with GetNasConfig; the editor card is shown only after the
     * status check passes, otherwise the table stays.
     */
    private void openConfigButton_actionPerformed(ActionEvent e) {
        config_id = ClientUtils.getRowID(this, configTable, "Выберите конфигурацию");
        if (config_id != null) {
            newConfig = false;
            Request request = new Request();
            request.setModule("call");
            request.setAction("GetNasConfig");
            request.setModuleID(mid);
            request.setAttribute("config_id", config_id);
            Document doc =getDocument(request);
            if (ClientUtils.checkStatus(parentFrame, doc)) {
                Element config = XMLUtils.getElement(doc, "config");
                
                // A config with no title shows a dash.
                configTitle.setText(XMLUtils.getAttributeValue(config, "title", "-"));
                configData.setText(ClientUtils.linesToString(config));
                
                newConfigButton.setEnabled(false);
                openConfigButton.setEnabled(false);
                deleteConfigButton.setEnabled(false);
                saveConfigButton.setEnabled(true);
                cancelConfigButton.setEnabled(true);
                setConfigButton.setEnabled(false);     
                cardLayout1.show(configViewAndEditPanel, "editor"); 
            }
        }
    }

    /**
     * Deletes the selected per-NAS config after confirmation and removes its row only when
     * DeleteNasConfig succeeds.
     */
    private void deleteConfigButton_actionPerformed(ActionEvent e) {
        config_id = ClientUtils.getRowID(this, configTable, "Выберите конфигурацию");
        if (config_id != null) {
            if (JOptionPane.showConfirmDialog(parentFrame, "Удалить конфиг?",
                    "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                Request request = new Request();
                request.setModule("call");
                request.setAction("DeleteNasConfig");
                request.setModuleID(mid);
                request.setAttribute("config_id", config_id);
                if (ClientUtils.checkStatus(parentFrame, getDocument(request))) {
                    configTable.removeRow(configTable.getSelectedRow());
                }
            }
        }
    }

    /**
     * Saves the per-NAS config under the current NAS id and updates configTable from the reply
     * without reloading the NAS.
     */
    private void saveConfigButton_actionPerformed(ActionEvent e) {
        if (configTitle.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(parentFrame, "Введите назнание",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Request request = new Request();
        request.setModule("call");
        request.setAction("UpdateNasConfig");
        request.setModuleID(mid);
        // Unlike the shared tab, the edited NAS's id is sent here.
        request.setAttribute("id", id);
        if (config_id != null) {
            request.setAttribute("config_id", config_id);
        }
        request.setAttribute("title", configTitle.getText().trim());
        request.setAttribute("config", configData.getText().trim());
        Document doc = getDocument(request);
        if (ClientUtils.checkStatus(parentFrame, doc)) {
            Node config = XMLUtils.getNode(doc, "config");
            config_id = XMLUtils.getAttributeValue(config, "id", null);
            String userName = XMLUtils.getAttributeValue(config, "user", null);
            String dt = XMLUtils.getAttributeValue(config, "dt", null);
            String title = XMLUtils.getAttributeValue(config, "title", null);
            // The row is rebuilt only when the reply has all four attributes; otherwise an error
            // box appears and the editor card stays open.
            if (config_id != null && userName != null && dt != null && title != null) {
                
                boolean selected = false;
                int rowIndex = configTable.getSelectedRow(); 
                if (rowIndex > -1) {
                    Object value = configTable.getValueAt(rowIndex, 1);
                    // The radio selection carries over only when an existing config whose radio
                    // was selected is re-saved; a new config gets an unselected BGRadio.
                    selected = (!newConfig) && (value instanceof BGRadio) && ((BGRadio)value).isSelected();
                }
                
                Vector<Object> rowData = new Vector<Object>();
                rowData.addElement(config_id);
                rowData.addElement(new BGRadio(selected));
                rowData.addElement(dt);
                rowData.addElement(title);
                rowData.addElement(userName);
                
                // A new config goes to the top of the list, or is appended when the table is
                // empty.
                if (newConfig) {
                    if (configTable.getRowCount() > 0) {
                        configTable.insertRow(0, rowData);
                    } else {
                        configTable.addRow(rowData);
                    }
                } else {
                    
                    // Same in-place replacement as the shared tab: the edited row is removed and
                    // put back at its index, or appended when it was the last row.
                    configTable.removeRow(rowIndex);
                    if (rowIndex > -1 && rowIndex < configTable.getRowCount()) {
                        configTable.insertRow(rowIndex, rowData);
                    } else {
                        configTable.addRow(rowData);
                    }
                }
                newConfigButton.setEnabled(true);
                openConfigButton.setEnabled(true);
                deleteConfigButton.setEnabled(true);
                saveConfigButton.setEnabled(false);
                cancelConfigButton.setEnabled(false);
                setConfigButton.setEnabled(true); 
                // A successful save returns to the table card.
                cardLayout1.show(configViewAndEditPanel, "table");
            } else {
                JOptionPane.showMessageDialog(parentFrame, "config_id = null!!!",
                        "Сообщение", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Also called with a null event from the OK and cancel paths, since it ignores its argument.
     */
    private void cancelConfigButton_actionPerformed(ActionEvent e) {
        cancelConfig();
    }

    /**
     * This is the browse-mode state: the table card is shown, edit actions are enabled, and Save
     * and Cancel are disabled. The OK, cancel, load and new paths all reset the tab through here.
     */
    private void cancelConfig() {
        newConfigButton.setEnabled(true);
        openConfigButton.setEnabled(true);
        deleteConfigButton.setEnabled(true);
        saveConfigButton.setEnabled(false);
        cancelConfigButton.setEnabled(false);
        setConfigButton.setEnabled(true);
        cardLayout1.show(configViewAndEditPanel, "table");
    }

    /**
     * Makes the selected row the only one with a selected radio: with 4 rows and row 2 chosen,
     * rows 0, 1 and 3 are cleared. Cells that are not BGRadio are skipped, and nothing is sent
     * until OK reads the radio column.
     */
    private void setConfigButton_actionPerformed(ActionEvent e) {
        int index = configTable.getSelectedRow();
        if (index == -1) {
            JOptionPane.showMessageDialog(parentFrame, "Выберите конфигурацию",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        for (int i = 0; i < configTable.getRowCount(); i++) {
            Object value = configTable.getValueAt(i, 1);
            if (value instanceof BGRadio) {
                ((BGRadio) value).setSelected(i == index);
            }
        }
        configTable.repaint();
    }
    
    /**
     * Fetches VendorsList and replaces the combo model with one built from the vendors element; on
     * a failed reply the old model stays.
     */
    protected void buildVendorsList() {
        Request req = new Request();
        req.setModule("call");
        req.setModuleID(mid);
        req.setAction("VendorsList");
        Document doc = getDocument( req);
        if( ClientUtils.checkStatus(this, doc)) {
            Element vendors = XMLUtils.getElement( doc, "vendors");
            vendorList.setModel( ClientUtils.buildComboBox( vendors, ""));
        }
    }
}
