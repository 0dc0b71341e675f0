package seltevo.billing.module.contract.pattern;

import java.awt.LayoutManager;
import java.util.Collection;

import javax.swing.JPanel;

import org.w3c.dom.Element;

import seltevo.billing.module.common.BGPanel;

/**
 * Contract patterns' module part. So far only the types the modules implement.
 */
public class PatternModuleTabPanel {
    public interface PatternModuleTabPanelItemParams {
        void initParams(int mid);

        void setParams(Element parameters);

        void serializeParams(Element parameters);
    }

    public interface PatternModuleTabPanelItemFactory {
        Collection<PatternModuleTabPanelItem> getPatternModuleTabPanelItems(int mid, String moduleTitle);
    }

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

        protected void initBGPanel(BGPanel panel, String module, int mid) {
            panel.init(null, module, mid);
        }
    }
}
