/*
 * A plain text field 12 columns wide, with no input checks of its own.
 */
package seltevo.billing.module.common;

import javax.swing.JTextField;

public class IPField extends JTextField {
    public IPField() {
        super(12);
    }
}
