package seltevo.billing.module.common;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * Plain-text editor of a configuration, in a fixed-width font.
 */
public class ConfigEditorPane extends JTextArea {
    public ConfigEditorPane() {
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    }
}
