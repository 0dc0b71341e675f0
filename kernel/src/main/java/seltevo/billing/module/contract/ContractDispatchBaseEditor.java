package seltevo.billing.module.contract;

import javax.swing.JPanel;

/**
 * Editor of a contract's dispatch of a module. So far only what the module editors override.
 */
public abstract class ContractDispatchBaseEditor extends JPanel {
    protected abstract String getModul();

    protected abstract String getLoadAction();

    protected abstract String getSaveAction();

    protected JPanel getExtraPanel() {
        return null;
    }
}
