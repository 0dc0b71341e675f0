/*
 * A JComboBox of any objects, adding no behaviour of its own.
 */
package seltevo.billing.module.common;

import javax.swing.JComboBox;

public class BGComboBox extends JComboBox<Object> {
}
