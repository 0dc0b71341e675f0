/*
 * A right-aligned row of buttons built from command/title pairs. One listener call subscribes to
 * every button, so the action command tells which button was pressed.
 */
package ru.seltevo.common.client;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A row of buttons, each firing its command to every listener added.
 */
public class BGButtonPanelOkCancel extends JPanel {
    public static final String OK = "ok";

    public BGButtonPanelOkCancel() {
        this(OK, "OK", "cancel", "Отмена");
    }

    protected BGButtonPanelOkCancel(String... commandsAndTitles) {
        super(new FlowLayout(FlowLayout.RIGHT));
        // The arguments alternate command, title. An odd count would read past the end of the
        // array.
        for (int i = 0; i < commandsAndTitles.length; i += 2) {
            JButton button = new JButton(commandsAndTitles[i + 1]);
            button.setActionCommand(commandsAndTitles[i]);
            add(button);
        }
    }

    public void addActionListener(ActionListener listener) {
        // Every child is cast to JButton. Only buttons already added when this is called receive
        // the listener.
        for (Component c : getComponents()) {
            ((JButton) c).addActionListener(listener);
        }
    }
}
