package lannedor;

import static lannedor.Gui.dialog;
import static lannedor.Gui.press;
import static lannedor.TokenUpdaterGUI.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.ini4j.Ini;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** One test a job of the Token Info Updater, against the display stand-in from stubs/. */
public class TokenUpdaterGUITest {

	/** A port that hangs blocks the window for ever: fail instead. */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void start() throws Exception {
		// Gui.start points user.home at Gui.home, so the ini file is written there, and it sends
		// System.out into Gui.console.
		Gui.start();
	}

	@Test
	public void firstStartWritesDefaultsAndLaterStartShowsSavedValues() throws Exception {
		File home = Files.createTempDirectory("first").toFile();
		// Child prints one line: "shown:", then the title and six field texts joined by '|'. This
		// takes the text after the marker up to the newline and splits it, so shown[6] is the date
		// field.
		String[] shown = child(home).split("shown:")[1].split("\n")[0].split("\\|");
		Ini ini = new Ini(new File(home, "TokenInfo.ini"));
		assertEquals(Arrays.asList("Token Info Updater", "Acme Devices", "Sampletown-000000", "Ph:0000-0000000", "TOKEN NUMBER", "Have a Nice Day"),
				Arrays.asList(shown).subList(0, 6));
		assertEquals("Acme Devices", ini.get("Token_info", "Company_name"));
		// The saved file keeps a fixed default date, while the date field shows the current time,
		// as the next two lines check.
		assertEquals("19/07/14 01:22:45", ini.get("Token_info", "Date_time"));
		long age = System.currentTimeMillis() - new SimpleDateFormat("dd/MM/yy HH:mm:ss").parse(shown[6]).getTime();
		assertTrue(age + " ms", age >= 0 && age < 60000);
		ini.put("Token_info", "Company_name", "Saved Name");
		ini.store();
		// A second child on the same home shows the name edited into the file, so values are
		// loaded from TokenInfo.ini when it already exists.
		assertTrue(child(home).contains("shown:Token Info Updater|Saved Name|Sampletown-000000|"));
		assertEquals("Saved Name", new Ini(new File(home, "TokenInfo.ini")).get("Token_info", "Company_name"));
	}

	@Test
	public void portListHoldsTheStandInsPort() {
		// getIndexOf returns -1 when the port is not in the list.
		assertTrue(((DefaultComboBoxModel<Object>) COMPortCombo.getModel()).getIndexOf(Gui.port) >= 0);
	}

	@Test
	public void openSetsTheLineTo9600_8N1AndRefusesASecondOpen() throws Exception {
		open();
		// Here stty's -cstopb means one stop bit and -parenb means no parity.
		String line = new String(new ProcessBuilder("stty", "-a", "-F", Gui.port).start().getInputStream().readAllBytes());
		assertTrue(line, line.contains("speed 9600 baud") && line.contains(" cs8") && line.contains("-cstopb") && line.contains("-parenb"));
		press(openbtn);
		assertEquals("Port in use", dialog(10));
		close();
	}

	@Test
	public void writeSendsTheCheckedFramesCutsTheNameAndSavesTheValues() throws Exception {
		open();
		edt(() -> {
			nameTxt.setText("Acme Devices and Sons");
			fontCombo.setSelectedIndex(1);
			ftMsgTxt.setText("10% off");
			dateTxt.setText("17/12/26 10:11:12");
			box(0).doClick();
			box(5).doClick();
			box(6).doClick();
		});
		// Only the bytes added by this write are compared.
		int before = Gui.received.size();
		write();
		// Clicking again unchecks the boxes, so later tests start with none checked.
		edt(() -> {
			box(0).doClick();
			box(5).doClick();
			box(6).doClick();
		});
		// Boxes 0, 5 and 6 give frames 1, 6 and 7. Each frame carries the font index, a two-digit
		// length and the text. At font 1 the 21-character name is cut to 16 characters, "Acme
		// Devices and". The footer's 7 is sent as "07".
		assertEquals("@1*1*16*Acme Devices and$\r\n@6*0*07*10% off$\r\n@7*0*17*17/12/26 10:11:12$\r\n", Gui.received.toString().substring(before));
		Ini ini = new Ini(new File(Gui.home, "TokenInfo.ini"));
		assertEquals("Acme Devices and", ini.get("Token_info", "Company_name"));
		assertEquals("10% off", ini.get("Token_info", "Footer_message"));
		assertEquals("17/12/26 10:11:12", ini.get("Token_info", "Date_time"));
		close();
	}

	@Test
	public void whatTheDisplaySendsBackIsPrintedAndCloseStillReturns() throws Exception {
		open();
		// At font 2 a long name goes out whole.
		edt(() -> {
			nameTxt.setText("Acme Devices and Sons");
			fontCombo.setSelectedIndex(2);
			box(0).doClick();
		});
		write();
		edt(() -> box(0).doClick());
		// Gui.await polls for up to 100 × 100 ms for the echoed frame on the console.
		Gui.await(Gui.console, "@1*2*21*Acme Devices and Sons$\n");
		close();
	}

	@Test
	public void fontChoiceCopiesTheNameIntoThePreview() throws Exception {
		for (int index = 0; index < 4; index++) {
			final int i = index;
			edt(() -> {
				nameTxt.setText("Name " + i);
				// Selecting another index first makes the selection of i an actual change, even
				// when i was already selected.
				fontCombo.setSelectedIndex((i + 1) % 4);
				fontCombo.setSelectedIndex(i);
			});
			Font font = disNameLbl.getFont();
			assertEquals("Name " + i, disNameLbl.getText());
			// Sizes run 12, 17, 22 and 27; odd indices are bold.
			assertEquals(12 + 5 * i, font.getSize());
			assertEquals(i == 1 || i == 3, font.isBold());
		}
		edt(() -> {
			nameTxt.setText("Other");
			// For any current index c, c % 7 + 1 differs from c, so the count combo always fires a
			// change.
			NoOfTokenCombo.setSelectedIndex(NoOfTokenCombo.getSelectedIndex() % 7 + 1);
		});
		assertEquals("Other", disNameLbl.getText());
	}

	@Test
	public void clearEmptiesTheTextsButKeepsTokenLabelAndCount() throws Exception {
		JTextField[] cleared = { nameTxt, phNoTxt, placeTxt, ftMsgTxt, dateTxt };
		edt(() -> {
			for (JTextField field : cleared) {
				field.setText("x");
			}
			tknametxt.setText("TOKEN");
			NoOfTokenCombo.setSelectedIndex(4);
			fontCombo.setSelectedIndex(0);
			clrbtn.doClick();
		});
		for (JTextField field : cleared) {
			assertEquals("", field.getText());
		}
		assertEquals("", disNameLbl.getText());
		// Clear sets the font back to index 2 even though 0 was selected.
		assertEquals(2, fontCombo.getSelectedIndex());
		assertEquals("TOKEN", tknametxt.getText());
		assertEquals(4, NoOfTokenCombo.getSelectedIndex());
	}

	@Test
	public void closeReleasesThePortAndWriteThenAsksToOpenIt() throws Exception {
		open();
		close();
		open();
		close();
		// The box is checked so write has something to send; it is unchecked again afterwards.
		edt(() -> box(0).doClick());
		press(writebtn);
		assertEquals("Please open the COM port first", dialog(10));
		edt(() -> box(0).doClick());
	}

	@Test
	public void exitReleasesThePortAndEnds() throws Exception {
		// With "open", Child opens the port, prints the dialog text and then presses EXIT.
		assertTrue(child(Files.createTempDirectory("exit").toFile(), "open").contains(Gui.port + " is successfully opened"));
		// Exit code 0 is checked by child(); the port is free again for this JVM.
		open();
		close();
	}

	private static void open() throws Exception {
		COMPortCombo.setSelectedItem(Gui.port);
		press(openbtn);
		assertEquals(Gui.port + " is successfully opened", dialog(10));
	}

	private static void close() throws Exception {
		press(closebtn);
		assertEquals(Gui.port + " is successfully closed", dialog(10));
	}

	private static void write() throws Exception {
		press(writebtn);
		// Two dialogs come in turn: the first before sending, the second once the display
		// confirms, which is given up to 20 s.
		assertEquals("Please wait for confirmation after click OK", dialog(10));
		assertEquals("Token Info Updated Successfully", dialog(20));
	}

	/** The checkboxes in the order they are added: name, place, phone, label, count, footer, date. */
	private static JCheckBox box(int index) {
		return (JCheckBox) Arrays.stream(pnl2.getComponents()).filter(c -> c instanceof JCheckBox).toArray()[index];
	}

	private static void edt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/** Runs the program in a child JVM, which presses EXIT; gives what it printed. */
	private static String child(File home, String... args) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "-Dgnu.io.rxtx.SerialPorts=" + Gui.port, "lannedor.Child");
		builder.command().addAll(Arrays.asList(args));
		Process process = builder.redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		// Child exits with 1 if EXIT has not ended it within 10 s, and with 2 on an uncaught
		// error. The output is the assertion message so that a failure shows it.
		assertEquals(out, 0, process.waitFor());
		return out;
	}
}
