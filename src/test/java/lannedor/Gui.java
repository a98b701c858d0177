package lannedor;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the display stand-in from stubs/ and the program, as main joins it, then
 * presses buttons and answers the dialogs as a user would.
 */
final class Gui {

	static File home;
	static String port;
	/** What the stand-in received, and what the program printed on the console. */
	static final ByteArrayOutputStream received = new ByteArrayOutputStream(), console = new ByteArrayOutputStream();

	static void start() throws Exception {
		home = Files.createTempDirectory("home").toFile();
		// RXTX keeps a lock file named after the port, so each run takes a name of its own.
		port = home + "/ttyDISPLAY" + ProcessHandle.current().pid();
		Process display = new ProcessBuilder("bash", "stubs/display.sh", port).start();
		Runtime.getRuntime().addShutdownHook(new Thread(display::destroy));
		new Thread(() -> {
			try {
				display.getErrorStream().transferTo(received);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		while (!new File(port).exists()) {
			Thread.sleep(50);
		}
		System.setProperty("user.home", home.getPath());
		System.setProperty("gnu.io.rxtx.SerialPorts", port);
		System.setOut(new PrintStream(console, true));
		TokenUpdaterGUI.main(new String[0]);
	}

	static void press(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits for the next dialog, closes it and gives its message. */
	static String dialog(int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					Object message = ((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage();
					SwingUtilities.invokeAndWait(window::dispose);
					return String.valueOf(message);
				}
			}
		}
		throw new AssertionError("no dialog in " + seconds + " s");
	}

	/** Waits until the stream holds the text. */
	static void await(ByteArrayOutputStream stream, String text) throws InterruptedException {
		for (int i = 0; i < 100 && !stream.toString().contains(text); i++) {
			Thread.sleep(100);
		}
		if (!stream.toString().contains(text)) {
			throw new AssertionError("not seen: " + text + " in " + stream);
		}
	}
}
