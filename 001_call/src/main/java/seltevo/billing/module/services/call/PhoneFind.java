/*
 * Builds a phone-number search form above a paged results table, sends a "FindPhone" request and
 * shows the rows returned. Each trigger ends in setQuery: the Find button, Enter in the phone
 * field, a new sort choice, a direction toggle or a page change. setQuery reads the phone text,
 * period, sort index, direction and page state straight from the widgets, so the widgets hold all
 * of the query state. Only the Find button reinitialises the page panel before querying. A left
 * double click on a result row opens that row's id in a new contract editor tab.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGControlPanelPages;
import seltevo.billing.module.common.BGControlPanelPeriod;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.contract.ContractEditor;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class PhoneFind extends ServiceConfigTabbedPanel {
    GridBagLayout addressGB = new GridBagLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout phoneLayout = new GridBagLayout();
    GridBagLayout tableLayout = new GridBagLayout();
    GridBagLayout sortLayout = new GridBagLayout();
    JScrollPane jScrollPane2 = new JScrollPane();
    BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
    BGTable tableAddress = new BGTable();
    JPanel addressPanel = new JPanel();
    JPanel tablePanel = new JPanel();
    JPanel phonePanel = new JPanel();
    JPanel sortPanel = new JPanel();
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;
    BGTitleBorder sortTitle;
    JTextField phone = new JTextField();
    BGButton bGFind = new BGButton();
    /**
     * Supplies the two period date strings sent with every query.
     */
    BGControlPanelPeriod bGControlPanel_07 = new BGControlPanelPeriod();
    JToggleButton upButton = new JToggleButton();
    JToggleButton downButton = new JToggleButton();
    /**
     * Groups the two direction toggles so at most one is selected. The selected toggle's action
     * command becomes the "view" attribute.
     */
    ButtonGroup buttonGroup1 = new ButtonGroup();
    JLabel totalLabel = new JLabel();
    JComboBox sort = new JComboBox<>();
    /**
     * Paging control. Its page index and size go into each request, and setQuery refreshes it from
     * each reply that passes the status check.
     */
    BGControlPanelPages pagePanel = new BGControlPanelPages();

    /**
     * Builds the layout first, then sets the paging key, toggle icons and table header. If jbInit
     * throws, the exception is only printed and the panel is still created, possibly incomplete.
     */
    public PhoneFind() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        pagePanel.setKey(getClass().getName());
        upButton.setIcon(ClientUtils.getIcon("item_up"));
        downButton.setIcon(ClientUtils.getIcon("item_down"));
        tableAddress.setHeader(rb_name, "phone");
    }
    /**
     * Lays out the search row above the results panel and wires every listener. It runs once, from
     * the constructor.
     */
    private void jbInit() throws Exception {
        titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(
                new Color(153, 153, 153), 2), " Параметры поиска ");
        titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(
                new Color(153, 153, 153), 2), " Результаты поиска ");
        sortTitle = new BGTitleBorder();
        sortTitle.setTitleName(" Сортировка по");

        addressPanel.setLayout(addressGB);
        phonePanel.setLayout(phoneLayout);
        tablePanel.setLayout(tableLayout);
        phonePanel.setBorder(bGTitleBorder1);
        sortPanel.setLayout(sortLayout);
        sortPanel.setBorder(sortTitle);
        bGTitleBorder1.setTitle(" Номер телефона ");
        addressPanel.setBorder(titledBorder2);
        bGFind.setText(" Искать ");
        bGFind.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        bGFind_actionPerformed(e);
                    }
                }
        );
        tableAddress.addMouseListener(
                new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        tableAddress_mouseClicked(e);
                    }
                }
        );

        phone.setMinimumSize(new Dimension(100, 24));
        phone.setPreferredSize(new Dimension(100, 24));
        phone.setHorizontalAlignment(SwingConstants.CENTER);
        totalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        totalLabel.setHorizontalTextPosition(SwingConstants.RIGHT);


        // Search row columns are the phone panel at 0, sort at 1, period at 2 and the Find button
        // at 3 with a 10-pixel margin. The phone panel is the only one with horizontal weight, so
        // it takes the spare width.
        addressPanel.add(bGFind, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        addressPanel.add(phonePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        addressPanel.add(sortPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        sortPanel.add(sort, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        sortPanel.add(upButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        sortPanel.add(downButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        addressPanel.add(bGControlPanel_07, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        phonePanel.add(phone, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // The scroll pane sits under the total label and page panel, spans three columns and
        // carries both weights, so the table receives all spare space.
        tablePanel.add(jScrollPane2, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        tablePanel.add(totalLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 30), 0, 0));
        tablePanel.add(pagePanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        phone.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent e) {
                        phone_keyPressed(e);
                    }
                }
        );
        // setQuery sends the commands "1" and "2" as "view". Selecting upButton here makes sure
        // the group has a selection before the first query reads it.
        upButton.setActionCommand("1");
        upButton.setSelected(true);
        downButton.setActionCommand("2");
        buttonGroup1.add(upButton);
        buttonGroup1.add(downButton);
        // Items are added in code order 0 to 3, so the selected index that setQuery sends as
        // "sort" equals each item's code.
        sort.addItem(new ComboBoxItem("0", " -----------"));
        sort.addItem(new ComboBoxItem("1", " номеру договора"));
        sort.addItem(new ComboBoxItem("2", " телефону "));
        sort.addItem(new ComboBoxItem("3", " периоду "));
        sort.addItemListener(e -> sort_itemStateChanged(e));
        upButton.addActionListener(e -> button_actionPerformed(e));
        downButton.addActionListener(e -> button_actionPerformed(e));
        jScrollPane2.getViewport().add(tableAddress, null);
        pagePanel.init();
        // Only page-panel property names starting with "to" re-run the query. Other property
        // changes, and events with a null name, are ignored.
        pagePanel.addPropertyChangeListener(
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    String propertyName = e.getPropertyName();
                    if (propertyName != null && propertyName.startsWith("to")) setQuery();
                }
            }
        );


        this.setLayout(gridBagLayout1);
        this.add(addressPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(tablePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Builds the FindPhone request from the current widget values. If the reply passes
     * ClientUtils.checkStatus, it loads the rows into the table, passes the returned table element
     * to the page panel and shows its "allRecord" count. On a failed status the table, paging and
     * total label keep their previous content.
     */
    void setQuery()
    {
        Request request = new Request();
        request.setModule(module);
        request.setModuleID(mid);
        request.setAction("FindPhone");
        request.setPageIndex(pagePanel.getPageIndex());
        request.setPageSize(pagePanel.getPageSize());
        request.setPeriod(bGControlPanel_07.getDateString1(), bGControlPanel_07.getDateString2());
        request.setAttribute("phone", phone.getText());
        // Sends the raw index. For example, choosing " телефону " sends 2, and the dashed first
        // item sends 0.
        request.setAttribute("sort", sort.getSelectedIndex());
        request.setAttribute("view", buttonGroup1.getSelection().getActionCommand());
        Document doc = getDocument(request);
        if(ClientUtils.checkStatus(this,doc))
        {
            Element tableElement= tableAddress.updateData(doc);
            pagePanel.setPageInfo(tableElement);
            totalLabel.setText("Всего: "+ tableElement.getAttribute("allRecord"));

        }
    }
    /**
     * A combo change fires DESELECTED for the old item and SELECTED for the new one. Reacting only
     * to SELECTED gives one query per change.
     */
    void sort_itemStateChanged(ItemEvent e) {
        if(e.getStateChange()==ItemEvent.SELECTED)
        {
            setQuery();
        }
    }
    /**
     * A new search reinitialises paging before querying. Sort, direction, Enter and page events
     * query with the page state left as it is.
     */
    void bGFind_actionPerformed(ActionEvent e) {
        pagePanel.init();
        setQuery();
    }
    void button_actionPerformed(ActionEvent e) {
        setQuery();
    }
    /**
     * Enter queries without reinitialising the page panel, unlike the Find button.
     */
    void phone_keyPressed(KeyEvent e) {
        if(e.getKeyCode()==KeyEvent.VK_ENTER)

        {
            setQuery();
        }
    }
    void tableAddress_mouseClicked(MouseEvent e) {
        // Ignores clicks made without the left button, and any click count other than two.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;
        if (e.getClickCount() != 2) return;
        String rowId = ClientUtils.getRowID(this, tableAddress, "Выберите строку");
        // A row id that can't be parsed becomes -1, and only positive ids open a contract. For
        // example, "42" opens contract 42, while "0" or a non-numeric id does nothing.
        int cid = Utils.parseInt(rowId, -1);
        if (cid > 0) {
            ShellFrame.getFrame().getTabbedPane().addTab(new ContractEditor(parentFrame, cid));
        }
    }

}
