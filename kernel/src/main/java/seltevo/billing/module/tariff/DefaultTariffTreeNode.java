package seltevo.billing.module.tariff;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.w3c.dom.Element;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.tariff.directory.Directory;

/**
 * Base of the module nodes of a tariff tree. So far only the members the module nodes use, without
 * the tree's storage and editing.
 */
public abstract class DefaultTariffTreeNode implements TariffTreeNode {
    protected TariffTree tree;
    protected ModuleTariffConfig config;
    private Map<String, String> data = new HashMap<>();

    public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray) {
        this.tree = tree;
        this.config = config;
    }

    protected abstract JPanel getEditorPanel();

    public abstract Component getView();

    protected void loadData() {
    }

    protected void serializeData() {
    }

    protected void saveData() {
    }

    protected void editOk() {
    }

    public void serializeToXML(Element element) {
    }

    protected void serializeChildsToXML(Element element) {
    }

    protected void loadChildsFromXML(Element element) {
    }

    protected Map<String, String> getDataInHash() {
        return data;
    }

    protected void setDataInHash(Map<String, String> data) {
        this.data = data;
    }

    protected ModuleTariffConfig getDirManager() {
        return config;
    }

    protected void buildDirectoryCombo(Directory directory, BGComboBox combo) {
    }

    protected void setDirectoryItemSelection(BGComboBox combo, int code) {
    }

    protected int getIdFromDirectoryCombo(BGComboBox combo) {
        return 0;
    }
}
