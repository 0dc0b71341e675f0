/*
 * Puts a monospaced ConfigEditorPane in the scroll pane's viewport and passes getText and setText
 * straight through to it.
 */
package seltevo.billing.module.common;

import javax.swing.JScrollPane;

/**
 * Script editor: a scrolled fixed-width text area.
 */
public class BSHEditor extends JScrollPane {
    private final ConfigEditorPane text = new ConfigEditorPane();

    public BSHEditor() {
        setViewportView(text);
    }

    public String getText() {
        return text.getText();
    }

    public void setText(String value) {
        text.setText(value);
    }
}
