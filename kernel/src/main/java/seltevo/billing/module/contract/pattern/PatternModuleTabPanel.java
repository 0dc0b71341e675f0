/*
 * Editor of contract patterns: a list on the left and, on the right, a title field and one tab per
 * item given by the factories named in the module documents of every module. Choosing a list entry
 * loads that pattern and passes its element to every item after a reset; Save has every item
 * serialise into a fresh modules element and sends it as an XML string with the id and title;
 * Delete removes the pattern shown. The id field holds the pattern shown, 0 while it is new, and
 * takes the id from the save reply. Tab i and items entry i always match, which markEnabled relies
 * on.
 */
package seltevo.billing.module.contract.pattern;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;

/**
 * The contract patterns (module contract on the server): the list of patterns and the pattern shown,
 * its title and a tab for each item that the pattern factories of the module instances offer
 * ({@code <pattern factory="class"/>} in the module document). A pattern is stored as
 * {@code <data><modules>...</modules></data>}: the items serialise into modules and read the
 * pattern element holding that data.
 */
public class PatternModuleTabPanel extends JPanel {
    /**
     * Parameter blocks an item may embed: initParams takes the module instance id, then setParams
     * reads and serializeParams writes a parameters element.
     */
    public interface PatternModuleTabPanelItemParams {
        void initParams(int mid);

        void setParams(Element parameters);

        void serializeParams(Element parameters);
    }

    /**
     * Called once for each pattern element of a module document, with that instance's id and
     * title; each returned item becomes a tab.
     */
    public interface PatternModuleTabPanelItemFactory {
        Collection<PatternModuleTabPanelItem> getPatternModuleTabPanelItems(int mid, String moduleTitle);
    }

    /**
     * Items are inited once by the panel's constructor; for each pattern shown they are reset and
     * then given the pattern element.
     */
    public abstract static class PatternModuleTabPanelItem extends JPanel {
        protected int mid;

        public PatternModuleTabPanelItem(LayoutManager layout) {
            super(layout);
        }

        public abstract String getTitle();

        protected abstract void init();

        protected abstract boolean isItemEnabled();

        protected abstract void reset();

        protected abstract void serialise(Element element);

        protected abstract void setData(Element element);

        /**
         * Passes a null frame, so module panels embedded in an item have no parent frame.
         */
        protected void initBGPanel(BGPanel panel, String module, int mid) {
            panel.init(null, module, mid);
        }
    }

    private final JList<ComboBoxItem> patterns = new JList<>();
    private final JTextField title = new JTextField();
    private final JTabbedPane tabs = new JTabbedPane();
    private final List<PatternModuleTabPanelItem> items = new ArrayList<>();
    /**
     * 0 while a new, unsaved pattern is shown.
     */
    private int id;

    public PatternModuleTabPanel() {
        super(new BorderLayout());
        setName("Шаблоны договоров");
        for (ShellFrame.ModuleInfo m : ShellFrame.getModules()) {
            for (Element f : ClientUtils.elements(ClientUtils.getModuleDoc(m.name()), "/module/pattern")) {
                // A new factory is created by class name for each pattern element, and one factory
                // may return several items.
                PatternModuleTabPanelItemFactory factory = (PatternModuleTabPanelItemFactory) ClientUtils.newInstance(f.getAttribute("factory"));
                for (PatternModuleTabPanelItem item : factory.getPatternModuleTabPanelItems(m.id(), m.title())) {
                    item.init();
                    items.add(item);
                    tabs.addTab(m.title() + ": " + item.getTitle(), item);
                }
            }
        }
        // Skips intermediate events and empty selections, so clearSelection in the New command
        // does not trigger a load.
        patterns.addListSelectionListener(e -> {
            // The cast holds because setData stores the parsed integer ids as the item objects.
            if (!e.getValueIsAdjusting() && patterns.getSelectedValue() != null) open((Integer) patterns.getSelectedValue().getObject());
        });
        JPanel buttons = new JPanel();
        for (String command : new String[] {"Новый", "Сохранить", "Удалить"}) {
            JButton button = new JButton(command);
            // Each button passes its own label, so command branches on the button text.
            button.addActionListener(e -> command(command));
            buttons.add(button);
        }
        JPanel pattern = new JPanel(new BorderLayout(5, 5));
        JPanel titlePanel = new JPanel(new BorderLayout(5, 5));
        titlePanel.add(new JLabel("Название:"), BorderLayout.WEST);
        titlePanel.add(title, BorderLayout.CENTER);
        pattern.add(titlePanel, BorderLayout.NORTH);
        pattern.add(tabs, BorderLayout.CENTER);
        pattern.add(buttons, BorderLayout.SOUTH);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(patterns), pattern);
        split.setDividerLocation(200);
        add(split, BorderLayout.CENTER);
        // Loads the list, then shows an empty pattern so every item starts reset with id 0.
        setData();
        // A fresh pattern element with no children stands for an empty pattern.
        showPattern(0, "", XMLUtils.newDocument().createElement("pattern"));
    }

    private Request request(String action) {
        Request request = new Request();
        request.setModule("contract");
        request.setAction(action);
        return request;
    }

    /**
     * Reloads the list of patterns.
     */
    public void setData() {
        Document doc = request("PatternList").send();
        if (!ClientUtils.checkStatus(this, doc)) return;
        List<ComboBoxItem> list = new ArrayList<>();
        // The id is parsed with 0 as the fallback.
        for (Element e : ClientUtils.elements(doc, "/data/patterns/item")) list.add(new ComboBoxItem(Utils.parseInt(e.getAttribute("id"), 0), e.getAttribute("title")));
        patterns.setListData(list.toArray(new ComboBoxItem[0]));
    }

    public void open(int patternId) {
        Request request = request("GetPattern");
        // Only the id is sent; the reply's pattern element carries the title and stored data.
        request.setAttribute("id", patternId);
        Document doc = request.send();
        if (!ClientUtils.checkStatus(this, doc)) return;
        Element pattern = XMLUtils.getElement(doc, "pattern");
        showPattern(patternId, pattern.getAttribute("title"), pattern);
    }

    private void showPattern(int patternId, String patternTitle, Element pattern) {
        id = patternId;
        title.setText(patternTitle);
        for (PatternModuleTabPanelItem item : items) {
            // Reset comes before setData so values from the previous pattern do not remain when
            // the new one lacks them.
            item.reset();
            item.setData(pattern);
        }
        // Enabled state depends on the data just given, so the tab colours are refreshed last.
        markEnabled();
    }

    /**
     * Stores the pattern shown; false when the server refused it.
     */
    public boolean save() {
        Document data = XMLUtils.newDocument();
        // Builds data with an empty modules child in a new document; each item appends its part
        // under modules.
        Element modules = XMLUtils.newElement((Element) data.appendChild(data.createElement("data")), "modules");
        for (PatternModuleTabPanelItem item : items) item.serialise(modules);
        Request request = request("UpdatePattern");
        request.setAttribute("id", id);
        // The title is trimmed before sending.
        request.setAttribute("title", title.getText().trim());
        request.setAttribute("data", XMLUtils.toXMLString(data));
        Document doc = request.send();
        if (!ClientUtils.checkStatus(this, doc)) return false;
        // Takes the id the server reports, keeping the current one when the reply has none, so the
        // first save of a new pattern moves id from 0 to the stored id and later saves update it.
        id = Utils.parseInt(XMLUtils.selectText(doc, "/data/pattern/@id", null), id);
        markEnabled();
        // Reloads the list so a new or renamed pattern appears.
        setData();
        return true;
    }

    public int getPatternId() {
        return id;
    }

    private void command(String command) {
        if ("Новый".equals(command)) {
            patterns.clearSelection();
            showPattern(0, "", XMLUtils.newDocument().createElement("pattern"));
        } else if ("Сохранить".equals(command)) {
            save();
        } else if (id > 0 && JOptionPane.showConfirmDialog(this, "Удалить шаблон?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            Request request = request("DeletePattern");
            request.setAttribute("id", id);
            // After a successful delete the form resets as for New; the list reloads either way.
            if (ClientUtils.checkStatus(this, request.send())) command("Новый");
            setData();
        }
    }

    /**
     * Items the pattern does not carry out are shown with grey tab titles.
     */
    private void markEnabled() {
        // A null foreground restores the default colour, while disabled items get grey.
        for (int i = 0; i < items.size(); i++) tabs.setForegroundAt(i, items.get(i).isItemEnabled() ? null : Color.GRAY);
    }
}
