package lannedor;

import java.awt.Frame;

import javax.swing.SwingUtilities;

/**
 * Test helper: runs the program in a JVM of its own as main starts it, prints what the window
 * shows, opens the port when asked ("open"), then presses EXIT, which ends this JVM.
 */
public class Child {

	public static void main(String[] args) throws Exception {
		// Any failure ends this JVM too, which the window would keep alive.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
			error.printStackTrace();
			System.exit(2);
		});
		TokenUpdaterGUI.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> System.out.println("shown:" + String.join("|", Frame.getFrames()[0].getTitle(),
				TokenUpdaterGUI.nameTxt.getText(), TokenUpdaterGUI.placeTxt.getText(), TokenUpdaterGUI.phNoTxt.getText(),
				TokenUpdaterGUI.tknametxt.getText(), TokenUpdaterGUI.ftMsgTxt.getText(), TokenUpdaterGUI.dateTxt.getText())));
		if (args.length > 0) {
			Gui.press(TokenUpdaterGUI.openbtn);
			System.out.println(Gui.dialog(10));
		}
		Gui.press(TokenUpdaterGUI.exitbtn);
		Thread.sleep(10000);
		System.exit(1);
	}
}
