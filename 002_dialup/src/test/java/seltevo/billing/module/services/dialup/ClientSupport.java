/*
 * Shared harness for the dialup client tests. startShell builds the single ShellFrame against the
 * in-process server and starts a Swing timer that handles dialogs; onEdt and run execute work on
 * the event dispatch thread and hand back its result; all, find and button search component trees;
 * sql and one run statements on the server's connection. messages and answers are the state shared
 * between that timer and the tests: tests queue answer callbacks before they trigger a box, or
 * read the texts of the boxes that were closed.
 */
package seltevo.billing.module.services.dialup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import seltevo.billing.ShellFrame;
import seltevo.billing.server.TestServer;

/**
 * The client tests' shell, one per JVM, against the in-process server. A message box takes the next of
 * answers, else it is closed at once and its text kept in messages.
 */
public final class ClientSupport {
    /**
     * Texts of closed boxes, in the order they were closed; cleared by startShell and by the tests
     * themselves.
     */
    public static final List<String> messages = new ArrayList<>();
    /**
     * Used first in, first out: tests add at the tail and the timer polls the head, and each
     * callback answers one option pane.
     */
    public static final Deque<Consumer<JOptionPane>> answers = new ArrayDeque<>();
    /**
     * Guards the one-time start; startShell is synchronized, so two callers cannot both build a
     * frame.
     */
    private static boolean started;

    private ClientSupport() {
    }

    public static synchronized void startShell() throws Exception {
        // Cleared on every call, even when the shell already runs, so each test class starts with
        // empty lists.
        messages.clear();
        answers.clear();
        if (started) return;
        TestServer server = TestServer.get();
        // A Swing timer fires on the event thread. A modal dialog opened inside an onEdt job keeps
        // pumping events, so the timer still runs every 100 ms and closes or answers the box,
        // letting the blocked job return.
        new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                // Skips windows that are not dialogs and dialogs that are hidden, such as ones
                // already disposed that getWindows still lists.
                if (!(w instanceof JDialog) || !w.isShowing()) continue;
                JOptionPane pane = find(w, JOptionPane.class);
                // Only option panes can be answered; a dialog without an option pane is always
                // closed and recorded.
                if (pane != null && !answers.isEmpty()) answers.poll().accept(pane);
                else {
                    // Records the window itself when there is no pane, otherwise the pane's
                    // message; String.valueOf also copes with a null message.
                    messages.add(String.valueOf(pane == null ? w : pane.getMessage()));
                    w.dispose();
                }
            }
        }).start();
        // The frame is built on the event thread and logs in through the server's executer URL.
        onEdt(() -> new ShellFrame(server.executerUrl(), "admin", "admin"));
        // Set only after the frame is built, so if the constructor throws, the next call tries
        // again.
        started = true;
    }

    public static <T> T onEdt(Callable<T> job) throws Exception {
        // A list serves as a holder because the lambda cannot assign a local variable.
        List<T> result = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(job.call());
            } catch (Exception e) {
                // Checked exceptions are wrapped here; invokeAndWait then rethrows them wrapped
                // once more in an InvocationTargetException.
                throw new IllegalStateException(e);
            }
        });
        // The job's own result, which may be null.
        return result.get(0);
    }

    public static void run(Runnable job) throws Exception {
        onEdt(() -> {
            job.run();
            return null;
        });
    }

    /**
     * A depth-first walk that visits the component before its children, in child order, so find
     * returns the first match on that walk.
     */
    public static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) found.addAll(all(child, type));
        return found;
    }

    public static <T> T find(Component c, Class<T> type) {
        List<T> found = all(c, type);
        return found.isEmpty() ? null : found.get(0);
    }

    public static AbstractButton button(Component c, String text) {
        // Matches the exact button text; if nothing matches, it throws with the text as the
        // message.
        for (AbstractButton b : all(c, AbstractButton.class)) if (text.equals(b.getText())) return b;
        throw new IllegalArgumentException(text);
    }

    /** Runs an update on the test database: the generated key, else the count. */
    public static int sql(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = TestServer.get().connection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            // Parameters are bound in order to positions starting at 1.
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            int count = ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            // Only the first generated key is used; an update that generates none, such as an
            // UPDATE of 3 rows, returns 3.
            return keys.next() ? keys.getInt(1) : count;
        }
    }

    /** The first column of the first row of a query, null when there is none. */
    public static String one(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = TestServer.get().connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ResultSet rs = ps.executeQuery();
            // getString also yields null for an SQL NULL, so a null result can mean either no row
            // or a NULL value.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
