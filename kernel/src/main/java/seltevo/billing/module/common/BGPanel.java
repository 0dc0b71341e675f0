package seltevo.billing.module.common;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Base of the module panels. rb_name and moduleDoc are the setup bundle and the module.xml of the
 * panel's package; the host sets frame, module and module id through init.
 */
public class BGPanel extends JPanel {
    protected String rb_name = ClientUtils.getRBName(this);
    protected Document moduleDoc = ClientUtils.getModuleDoc(getClass());
    protected JFrame parentFrame;
    protected String module;
    protected int mid = -1;
    protected String id;

    public void init(JFrame frame, String module, int mid) {
        this.parentFrame = frame;
        this.module = module;
        this.mid = mid;
    }

    public JFrame getParentFrame() {
        return parentFrame;
    }

    public String getModule() {
        return module;
    }

    public String getID() {
        return id;
    }

    protected Document getModuleDoc(Class<?> c) {
        return moduleDoc = ClientUtils.getModuleDoc(c);
    }

    public Document getDocument(Request request) {
        return request.send();
    }

    public void setData() {
    }

    public void newItem() {
    }

    public void copyItem() {
    }

    public void editItem() {
    }

    public void deleteItem() {
    }
}
