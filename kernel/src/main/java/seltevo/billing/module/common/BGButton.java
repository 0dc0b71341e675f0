/*
 * A JButton, with or without text, under its own type.
 */
package seltevo.billing.module.common;

import javax.swing.JButton;

public class BGButton extends JButton {
    public BGButton() {
    }

    public BGButton(String text) {
        super(text);
    }
}
