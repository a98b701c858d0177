/*
 * Edits a set of text records, keeps them in TokenInfo.ini in the user's home directory, and sends
 * the checked ones over a serial port opened through the gnu.io API. main first makes sure the ini
 * file exists; the constructor then lays out the panel, fills the fields from the ini section
 * Token_info and lists the serial ports. actionPerformed serves every button and check box: OPEN
 * must succeed before WRITE sends anything, and CLOSE or EXIT releases the port. itemStateChanged
 * previews the name in the chosen font, and serialEvent collects the bytes that arrive on the open
 * port.
 */
package lannedor;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;

/**
 * One instance is both the panel and the listener for its buttons, check boxes, combo boxes and
 * the serial port, so every event arrives in one of its three handler methods, which work on the
 * shared static fields.
 */
public class TokenUpdaterGUI extends JPanel implements ActionListener, ItemListener, SerialPortEventListener {

	/******* Variable Declaration ********/
	public static JPanel pnl2;
	/**
	 * One constraints object is reused for every component, so a value set for one component stays
	 * set for the next until overwritten; weightx stays 1.0 from the COM combo onward, and
	 * gridwidth stays 4 for all five buttons.
	 */
	public static GridBagConstraints c;

	public static JTextField nameTxt, placeTxt, phNoTxt, ftMsgTxt, dateTxt, tknametxt;

	public static JButton exitbtn, writebtn, clrbtn, openbtn, closebtn;

	public static JLabel nameLbl, disNameLbl, placeLbl, phNoLbl, ftMsgLbl,titleLbl, fontLbl, comLbl,dateLbl,noTokenLbl, tokenNamelbl; 

	/**
	 * Each item's text equals its index, so WRITE can send the index and itemStateChanged can
	 * match on the text and both mean the same font.
	 */
	public static String[] FONT_NO = { "0", "1", "2", "3" };
	/**
	 * Token count choices 0 to 7; WRITE sends the selected index both as the length field and as
	 * the value.
	 */
	public static String[] NO_TOKEN = { "0", "1", "2", "3", "4" , "5", "6", "7"  };

	public static JComboBox<String> fontCombo = new JComboBox<String>(FONT_NO);
	public static JComboBox<String> NoOfTokenCombo = new JComboBox<String>(NO_TOKEN);
	public static JComboBox<Object> COMPortCombo;
	

	/**
	 * True from a successful open until CLOSE; OPEN uses it to decide whether an earlier port must
	 * be closed, WRITE refuses to send without it, and CLOSE and EXIT touch the port only when it
	 * is set.
	 */
	boolean portOpen = false;

	private static final int BASE_FONT_SIZE = 12;
	/**
	 * Collects text received in serialEvent, with carriage returns turned into newlines; OPEN
	 * replaces it with an empty buffer each time a port opens.
	 */
	private static StringBuffer inputBuffer;
	private static CommPortIdentifier portId;
	private static Enumeration<?> portList;
	private static String portName;
	private static SerialPort serialport;
	private static InputStream is;
	private static OutputStream os;
	/**
	 * Loaded from the ini file by CheckIniFile when it creates the file and again by the
	 * constructor; store_Data writes through it, so every saved value goes back to that same file.
	 */
	private static Ini ini = null;
	private static JFrame myframe;
	private static JCheckBox chekname,chekplace,chekphone,cheklable,cheknotoken,chekfooter,chektime;
	
    /**
     * Two-digit day, month and year followed by a 24-hour time, 17 characters in all, used only
     * for the date field's start value.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
	

	/**
	 * Builds the panel in a fixed order: load the ini file, add each label, field, check box and
	 * combo to pnl2 with hand-set cells and insets, then list the serial ports. The text fields
	 * read ini right after the load, so the file must be readable; main creates it beforehand when
	 * it is missing.
	 */
	public TokenUpdaterGUI() {

		c = new GridBagConstraints();
		GridBagLayout gridbag = new GridBagLayout();
				
		try {
			ini = new Ini(new File(System.getProperty("user.home") + "/TokenInfo.ini"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		pnl2 = new JPanel();
		pnl2.setLayout(gridbag);

//------------------------------Title Lable--------------------------------------------------------------------
		
		titleLbl = new JLabel("Token Info Updater");
		titleLbl.setFont(new Font("Bookman Old Style", Font.BOLD, 30));
		c.gridx=1;c.gridy =0;c.ipady=10;
		c.insets = new Insets(25,10,55,150); 
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(titleLbl, c);		
		pnl2.add(titleLbl, c);		
		
//---------------------------------COM PORT LABLE-------------------------------------------------------------
				
		comLbl = new JLabel("COMPort:");
		comLbl.setFont(new Font("TimesNewRoman", Font.BOLD, 14));
		c.gridx=0;c.gridy =2;c.ipady=8;
		c.insets = new Insets(0,60,30,0); 
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(comLbl, c);		
		pnl2.add(comLbl, c);		
		
//------------------------------------------COM PORT COMBO---------------------------------------------------
				
		COMPortCombo = new JComboBox<Object>();
		c.gridx=1;c.gridy =2;c.ipady=10;c.weightx = 1.0f;
		c.insets = new Insets(0,40,30,0);
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(COMPortCombo, c);
		pnl2.add(COMPortCombo, c);
		COMPortCombo.setPreferredSize(new Dimension(222,18));

//------------------------------------NAME LABLE------------------------------------------------------------------
		
		nameLbl = new JLabel("Name:");
		nameLbl.setFont(new Font("TimesNewRoman", Font.BOLD, 14));
		c.gridx=0;c.gridy =3;c.ipady=8;
		c.insets = new Insets(0,80,0,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(nameLbl, c);		
		pnl2.add(nameLbl, c);
				
//---------------------------------NAME TEXT FIELD-------------------------------------------------------------
					
		nameTxt =  new JTextField(16);
		// Each field starts from its key in section Token_info; WRITE saves the sent text back
		// under the same key, so the next start shows the last value written.
		nameTxt.setText(ini.get("Token_info", "Company_name"));
		c.gridx=1;c.gridy =3;c.ipady=8;
		c.insets = new Insets(0,40,0,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(nameTxt, c);		
		pnl2.add(nameTxt, c);
		
//--------------------------------NAME Check Box--------------------------------------------------------------
		
		chekname = new JCheckBox();
		chekname.addActionListener(this);
		c.gridx=1;c.gridy =3;c.ipady=8;
		c.insets = new Insets(0,125,0,20); 
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(chekname, c);		
		pnl2.add(chekname, c);
		
//---------------------------------FONT COMBO LABLE-------------------------------------------------------------
		
		fontLbl = new JLabel("Font Size:");
		fontLbl.setFont(new Font("TimesNewRoman", Font.BOLD, 14));
		// The name field, the name check box, this label and the font combo all share cell (1,3);
		// only their left insets of 40, 125, 250 and 425 set them apart.
		c.gridx=1;c.gridy =3;c.ipady=8;
		c.insets = new Insets(0,250,0,20); 
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(fontLbl, c);		
		pnl2.add(fontLbl, c);
				
//---------------------------------FONT COMBO--------------------------------------------------------------------		
		
		c.gridx=1;c.gridy =3;c.ipady=10;c.weightx = 1.0f;
		c.insets = new Insets(0,425,0,0);
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(fontCombo, c);
		// The index is set before the listener is added because disNameLbl does not exist yet, and
		// itemStateChanged would fail on it.
		fontCombo.setSelectedIndex(2);
		pnl2.add(fontCombo, c);
		fontCombo.setPreferredSize(new Dimension(80,18));
		fontCombo.addItemListener(this);
		
//--------------------------------------disname------------------------------------------------------------		
		disNameLbl = new JLabel(nameTxt.getText());
		// Called with a null event to give the preview label its first font; the handler ignores
		// the event and reads fontCombo, which is at index 2, so the label starts plain at 22
		// points.
		itemStateChanged(null);
		c.gridx=1;c.gridy =4;c.ipady=8;
		c.insets = new Insets(0,40,0,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(disNameLbl, c);		
		pnl2.add(disNameLbl, c);
		
//--------------------------------PLACE LABLE-----------------------------------------------------------------
		
		placeLbl = new JLabel("Place:");
		placeLbl.setFont(new Font("TimesNewRoman", Font.BOLD, 14));
		c.gridx=0;c.gridy =7;c.ipady=8;
		c.insets = new Insets(20,80,0,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(placeLbl, c);		
		pnl2.add(placeLbl, c);
				
//---------------------------------PLACE TEXT FIELD--------------------------------------------------------			
		
		placeTxt =  new JTextField(20);
		placeTxt.setText(ini.get("Token_info", "Place"));
		c.gridx=1;c.gridy =7;c.ipady=8;
		c.insets = new Insets(15,40,0,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(placeTxt, c);		
		pnl2.add(placeTxt, c);
				
//-----------------------------------Place Check--------------------------------------------------------------

		chekplace = new JCheckBox();
		chekplace.addActionListener(this);
		c.gridx=1;c.gridy =7;c.ipady=8;
		c.insets = new Insets(15,125,0,20); 
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(chekplace, c);		
		pnl2.add(chekplace, c);
						
//----------------------------------PHONE LABLE--------------------------------------------------------------
				
		phNoLbl = new JLabel("Phone:");
		phNoLbl.setFont(new Font("TimesNewRoman", Font.BOLD, 14));
		c.gridx=0;c.gridy =8;c.ipady=8;
		c.insets = new Insets(25,75,0,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(phNoLbl, c);		
		pnl2.add(phNoLbl, c);
						
//------------------------------------PHONE TEXT FIELD-------------------------------------------------------
								
				phNoTxt =  new JTextField(20);
				phNoTxt.setText(ini.get("Token_info", "Phone"));
				c.gridx=1;c.gridy =8;c.ipady=8;
				c.insets = new Insets(20,40,0,0); 
				c.anchor = GridBagConstraints.WEST;
				gridbag.setConstraints(phNoTxt, c);		
				pnl2.add(phNoTxt, c);
		
//-----------------------------------Phone No check--------------------------------------------------------------
				
				chekphone = new JCheckBox();
				chekphone.addActionListener(this);
				c.gridx=1;c.gridy =8;c.ipady=8;
				c.insets = new Insets(20,125,0,20); 
				c.anchor = GridBagConstraints.CENTER;
				gridbag.setConstraints(chekphone, c);		
				pnl2.add(chekphone, c);
						
//----------------------------------Token LABLE--------------------------------------------------------------
								
				tokenNamelbl = new JLabel("Token lable:");
				tokenNamelbl.setFont(new Font("TimesNewRoman", Font.BOLD, 14));
				c.gridx=0;c.gridy =9;c.ipady=8;
				c.insets = new Insets(15,30,0,0); 
				c.anchor = GridBagConstraints.WEST;
				gridbag.setConstraints(tokenNamelbl, c);		
				pnl2.add(tokenNamelbl, c);
								
//------------------------------------Token TEXT FIELD-------------------------------------------------------
										
				tknametxt =  new JTextField(20);
				tknametxt.setText(ini.get("Token_info", "token_string"));
				c.gridx=1;c.gridy =9;c.ipady=8;
				c.insets = new Insets(20,40,0,0); 
				c.anchor = GridBagConstraints.WEST;
				gridbag.setConstraints(tknametxt, c);		
				pnl2.add(tknametxt, c);
		
//-----------------------------------Token Label No check--------------------------------------------------------------
				
				cheklable = new JCheckBox();
				cheklable.addActionListener(this);
				c.gridx=1;c.gridy =9;c.ipady=8;
				c.insets = new Insets(20,125,0,20); 
				c.anchor = GridBagConstraints.CENTER;
				gridbag.setConstraints(cheklable, c);		
				pnl2.add(cheklable, c);
						
//-------------------------------------NO OF Token LABEL-------------------------------------------------------
								
				noTokenLbl = new JLabel("NO of token:");
				noTokenLbl.setFont(new Font("TimesNewRoman", Font.BOLD, 14));
				c.gridx=0;c.gridy =10;c.ipady=8;
				c.insets = new Insets(25,35,195,0); 
				c.anchor = GridBagConstraints.WEST;
				gridbag.setConstraints(noTokenLbl, c);		
				pnl2.add(noTokenLbl, c);
								
//----------------------------------NO OF TOken COMBO--------------------------------------------------------		
										
		c.gridx=1;c.gridy =10;c.ipady=8;c.weightx = 1.0f;
		c.insets = new Insets(25,40,195,0);
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(NoOfTokenCombo, c);
		NoOfTokenCombo.setSelectedIndex(1);
		pnl2.add(NoOfTokenCombo, c);
		NoOfTokenCombo.setPreferredSize(new Dimension(222,18));
		NoOfTokenCombo.addItemListener(this);
			
//-----------------------------------NO OF TOKEN Check---------------------------------------------------------------------------
				
		cheknotoken = new JCheckBox();
		cheknotoken.addActionListener(this);
		c.gridx=1;c.gridy =10;c.ipady=8;
		// Negative top insets here and in rows 11 and 12 lift those components up against the
		// 195-pixel bottom inset given to row 10, so these values have to be changed together.
		c.insets = new Insets(-170,125,0,20); 
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(cheknotoken, c);		
		pnl2.add(cheknotoken, c);
		
//----------------------------------Footer Message LABLE--------------------------------------------------------------
				
		ftMsgLbl = new JLabel("Footer Msg:");
		ftMsgLbl.setFont(new Font("TimesNewRoman", Font.BOLD, 14));
		c.gridx=0;c.gridy =11;c.ipady=8;
		c.insets = new Insets(-285,35,25,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(ftMsgLbl, c);		
		pnl2.add(ftMsgLbl, c);
						
//------------------------------------Footer Message TEXT FIELD-------------------------------------------------------
								
				ftMsgTxt =  new JTextField(20);
				ftMsgTxt.setText(ini.get("Token_info", "Footer_message"));
				c.gridx=1;c.gridy =11;c.ipady=8;
				c.insets = new Insets(-285,40,25,0); 
				c.anchor = GridBagConstraints.WEST;
				gridbag.setConstraints(ftMsgTxt, c);		
				pnl2.add(ftMsgTxt, c);
						
//-----------------------------------FooterMessage Check---------------------------------------------------------------------------
								
				chekfooter = new JCheckBox();
				chekfooter.addActionListener(this);
				c.gridx=1;c.gridy =11;c.ipady=8;
				c.insets = new Insets(-310,125,0,20); 
				c.anchor = GridBagConstraints.CENTER;
				gridbag.setConstraints(chekfooter, c);		
				pnl2.add(chekfooter, c);
				
//-----------------------------------Date & Time Lable--------------------------------------------------------------
				
				dateLbl = new JLabel("Date & Time:");
				dateLbl.setFont(new Font("TimesNewRoman", Font.BOLD, 14));
				c.gridx=0;c.gridy =12;c.ipady=11;
				c.insets = new Insets(-125,30,75,0); 
				c.anchor = GridBagConstraints.WEST;
				gridbag.setConstraints(dateLbl, c);		
				pnl2.add(dateLbl, c);
								/******************Date Text***************************/
		dateTxt =  new JTextField(20);
		// Starts at the current time; WRITE sends whatever text the field holds then, not a fresh
		// time.
		dateTxt.setText(dateFormat.format(new Date()));
		nameTxt.setFont(new Font("TimesNewRoman", Font.BOLD, 14));
		c.gridx=1;c.gridy =12;c.ipady=11;
		c.insets = new Insets(-125,40,75,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(dateTxt, c);		
		pnl2.add(dateTxt, c);
										
//-----------------------------------Date check---------------------------------------------------------------------------
		
		chektime = new JCheckBox();
		chektime.addActionListener(this);
		c.gridx=1;c.gridy =12;c.ipady=8;
		c.insets = new Insets(-200,125,0,20); 
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(chektime, c);		
		pnl2.add(chektime, c);
				
//--------------------------------------OPEN BUTTON-----------------------------------------------------------
		
		openbtn =  new JButton("OPEN");
		// All five buttons share cell (0,10) with gridwidth 4 and a 200-pixel top inset; left
		// insets step by 100 from 65, and each button is 80 wide, which leaves 20 pixels between
		// buttons.
		c.gridx=0;c.gridy =10;c.gridwidth=4;
		c.insets = new Insets(200,65,0,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(openbtn, c);		
		pnl2.add(openbtn, c);
		openbtn.setPreferredSize(new Dimension(80,27));
		openbtn.addActionListener(this);

//-----------------------------WRITE BUTTON-----------------------------------------------------------------------		
				
		writebtn =  new JButton("WRITE");
		c.gridx=0;c.gridy =10;c.gridwidth=4;
		c.insets = new Insets(200,165,0,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(writebtn, c);		
		pnl2.add(writebtn, c);
		writebtn.setPreferredSize(new Dimension(80,27));
		writebtn.addActionListener(this);
		
//--------------------------------CLEAR BUTTON-------------------------------------------------------------------
				
		clrbtn =  new JButton("CLEAR");
		c.gridx=0;c.gridy =10;c.gridwidth=4;
		c.insets = new Insets(200,265,0,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(clrbtn, c);		
		pnl2.add(clrbtn, c);
		clrbtn.setPreferredSize(new Dimension(80,27));
		clrbtn.addActionListener(this);
		
//--------------------------------------CLOSE BUTTON-----------------------------------------------------------
				
		closebtn =  new JButton("CLOSE");
		c.gridx=0;c.gridy =10;c.gridwidth=4;
		c.insets = new Insets(200,365,0,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(closebtn, c);		
		pnl2.add(closebtn, c);
		closebtn.setPreferredSize(new Dimension(80,27));
		closebtn.addActionListener(this);				
			
//--------------------------------EXIT BUTTON--------------------------------------------------------------------
		
		exitbtn =  new JButton("EXIT");
		c.gridx=0;c.gridy =10;c.gridwidth=4;
		c.insets = new Insets(200,465,0,0); 
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(exitbtn, c);		
		pnl2.add(exitbtn, c);
		exitbtn.setPreferredSize(new Dimension(80,27));
		exitbtn.addActionListener(this);
		
//-------------------------------------------------------------------------------------------------
						
		add(pnl2);
				
		/********************* Search available COM Port *********************/		
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				COMPortCombo.addItem(portId.getName());
			}
		}
		// Added after the ports are listed, because adding the first item selects it and would
		// otherwise call itemStateChanged; later port changes only refresh the preview label.
		COMPortCombo.addItemListener(this);
			
	}
	
	/**
	 * CheckIniFile must run before the constructor, which reads the file at once; closing the
	 * frame ends the process without the port handling that EXIT does.
	 */
	public static void main(String args[]) {
		
		CheckIniFile();		
		
		final TokenUpdaterGUI tokenupdater = new TokenUpdaterGUI();		
		myframe = new JFrame();
		myframe.setTitle("Token Info Updater");
		myframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		myframe.setContentPane(tokenupdater);
		myframe.setSize(775,700);
		myframe.setVisible(true);
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == openbtn) {
		       
			// Cast to String because the combo holds Object items; it is null when no serial port
			// was found.
			portName = (String) COMPortCombo.getSelectedItem();
			try {
				portId = CommPortIdentifier.getPortIdentifier(portName);
			} catch (NoSuchPortException e2) {
				System.out.println(e2.toString());
				// A port that is open already is not found either; its earlier identifier is kept,
				// and opening it again says "Port in use". No other identifier is opened for it.
				if (portId == null || !portId.getName().equals(portName)) {
					JOptionPane.showMessageDialog(null, "No such port: " + portName);
					return;
				}
			}

			try {				
				SerialPort earlier = portOpen ? serialport : null;
				// The new port is opened before the earlier one is closed, so a failed open leaves
				// the earlier port open and portOpen set; 3000 is the wait in milliseconds and
				// SerialDemo the owner name.
				serialport = (SerialPort) portId.open("SerialDemo", 3000);
				if (earlier != null) {
					earlier.close();
				}
				// 9600 baud, 8 data bits, 1 stop bit, no parity.
				serialport.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
				// serialEvent reads until read() gives -1, so read() must time out once the data is
				// drained, or CLOSE and EXIT wait for ever on the port.
				serialport.enableReceiveTimeout(100);
								
				inputBuffer = new StringBuffer();
				// The portOpen flag marks the port as open. Close and exit touch the port and streams only
				// while it is set.
				portOpen = true;
				try {
					is = serialport.getInputStream();
					// The port's own stream sends each write at once and throws when it fails.
					os = serialport.getOutputStream();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				serialport.addEventListener(this);
				serialport.notifyOnDataAvailable(true);
				
				JOptionPane.showMessageDialog(null, COMPortCombo.getSelectedItem() + " is successfully opened");

			} catch (PortInUseException | UnsupportedCommOperationException | TooManyListenersException e3) {
				// All three failures, including unsupported parameters and a listener already
				// registered, show the same Port in use dialog, and its OK or Cancel answer is not
				// read.
				JOptionPane.showConfirmDialog(null, "Port in use",
						"PortConflict(" + portName + ")",
						JOptionPane.OK_CANCEL_OPTION);
			}
			
		}
//-----------------------------CLOSE---------------------------------------------------------------------------
		
		else if (e.getSource() == closebtn) {
						
			// The port is closed first, then the streams; if closing os throws, is stays open, a
			// dialog shows the error, and portOpen is still cleared.
			if (portOpen) {
				serialport.close();
				try {
					os.close();
					is.close();
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(null, e1 + "Error");
				}
				
				portOpen = false;
			}
			// Shown whether or not a port was open.
			JOptionPane.showMessageDialog(null, COMPortCombo.getSelectedItem() + " is successfully closed");
		}
//----------------------------------------WRITE -----------------------------------------------------------------		
		else if (e.getSource() == writebtn) {
			
			// Sends each checked record in a fixed order, name through date, as
			// @id*font*length*text$ followed by CR LF, saves its value to the ini file, then
			// pauses. With all seven checked, the pauses add up to 31 seconds on the event thread,
			// and the window does not respond until the success dialog.
			int strLen = 0;
			String info = "";
			String strName = "";
			// Without an open port os is null or closed, so nothing is sent or saved.
			if (!portOpen) {
				JOptionPane.showMessageDialog(myframe, "Please open the COM port first");
				return;
			}
			JOptionPane.showMessageDialog(myframe, "Please wait for confirmation after click OK");
			try {
				
				if (chekname.isSelected()){				
					myframe.validate();
					myframe.repaint();
					int index = fontCombo.getSelectedIndex();
					strLen = nameTxt.getText().length();
					strName = nameTxt.getText();
										
					// Font indexes 1 and 3 are the bold sizes; for them a name longer than 16
					// characters is cut, so a 20-character name is sent as its first 16 with
					// length 16. Indexes 0 and 2 send the full length.
					if((index == 1 || index == 3) && strLen > 16){
						strName = strName.substring(0,16);
						strLen = 16;						
					}
					// The font index is joined into the format string while the name goes in as an
					// argument, so a percent sign in the name is sent as typed. The name Shop at
					// index 2 gives @1*2*04*Shop$ then CR LF; lengths over 99 print with three
					// digits.
					info = String.format ("@1*"+String.valueOf(fontCombo.getSelectedIndex ())+"*"+"%02d"+"*%s$\r\n",strLen,strName);
					os.write(info.getBytes());
					store_Data("Token_info","Company_name",strName);
					Thread.sleep(5000);
					
				}
				if (chekplace.isSelected()){	
					strLen = placeTxt.getText().length();
					// Place, phone, footer and date records carry font 0 and the token label
					// record font 2; the length is String.length, which equals the bytes from
					// getBytes only when each character takes one byte in the platform default
					// charset.
					info = String.format ("@2*0*%02d*%s$\r\n",strLen,placeTxt.getText());
					os.write(info.getBytes());
					store_Data("Token_info","Place",placeTxt.getText());
					Thread.sleep(5000);
				}
				if (chekphone.isSelected()){	
					strLen = phNoTxt.getText().length();
					info = String.format ("@3*0*%02d*%s$\r\n",strLen,phNoTxt.getText());
					os.write(info.getBytes());
					store_Data("Token_info","Phone",phNoTxt.getText());
					Thread.sleep(5000);
				}
				if (cheklable.isSelected()){	
					strLen = tknametxt.getText().length();
					info = String.format ("@4*2*%02d*%s$\r\n",strLen,tknametxt.getText());
					// From this record on, the value is saved before it is sent, unlike the first
					// three records, so a failing write leaves the ini file already updated for
					// that record.
					store_Data("Token_info","token_string",tknametxt.getText());
					os.write(info.getBytes());
					Thread.sleep(5000);
				}
				if (cheknotoken.isSelected()){	
					// The selected index is both the length field and the text, so index 3 sends
					// @5*0*03*3$; the constructor never reads No_of_token back, so the combo
					// starts at index 1 on each run.
					strLen = NoOfTokenCombo.getSelectedIndex();
					info = String.format ("@5*0*%02d*"+String.valueOf(NoOfTokenCombo.getSelectedIndex())+"$\r\n",strLen);
					store_Data("Token_info","No_of_token",String.valueOf(NoOfTokenCombo.getSelectedIndex()));
					os.write(info.getBytes());
					Thread.sleep(5000);
				}
				if (chekfooter.isSelected()){	
					strLen = ftMsgTxt.getText().length();
					info = String.format ("@6*0*%02d*%s$\r\n",strLen,ftMsgTxt.getText());					
					store_Data("Token_info","Footer_message",ftMsgTxt.getText());
					os.write(info.getBytes());
					Thread.sleep(5000);
				}
				if (chektime.isSelected()){	
					strLen = dateTxt.getText().length();
					info = String.format ("@7*0*%02d*%s$\r\n",strLen,dateTxt.getText());
					store_Data("Token_info","Date_time",dateTxt.getText());
					os.write(info.getBytes());
					// The last record waits one second instead of five.
					Thread.sleep(1000);
				} 
				// Reached only when no write or sleep threw.
				JOptionPane.showMessageDialog(null, "Token Info Updated Successfully", "Update Ok", JOptionPane.PLAIN_MESSAGE);
				}
			
			catch (IOException | InterruptedException e1) {
				// An IOException or interrupt stops the remaining records and skips the success
				// dialog; records already sent stay sent and saved.
				e1.printStackTrace();
			}
			
		}
		else if(e.getSource() == chekname){
			
			// This branch and the six like it set each box to the state the click already gave it,
			// so selection is unchanged; WRITE reads isSelected directly.
			if(chekname.isSelected()){
				chekname.setSelected(true);
			}
			else{
				chekname.setSelected(false);	
			}
			
		}
		else if (e.getSource() == chekplace) {
			if (chekplace.isSelected()) {
				chekplace.setSelected(true);	
			} else {
				chekplace.setSelected(false);
			}
		}
		else if (e.getSource() == chekphone) {
			if (chekphone.isSelected()) {
				chekphone.setSelected(true);	
			} else {
				chekphone.setSelected(false);
			}
		}
		else if (e.getSource() == cheklable) {
			if (cheklable.isSelected()) {
				cheklable.setSelected(true);				
			} else {
				cheklable.setSelected(false);
			}
		}
		else if (e.getSource() == cheknotoken) {
			if (cheknotoken.isSelected()) {
				cheknotoken.setSelected(true);				
			} else {
				cheknotoken.setSelected(false);
			}
		}
		else if (e.getSource() == chekfooter) {
			if (chekfooter.isSelected()) {
				chekfooter.setSelected(true);				
			} else {
				chekfooter.setSelected(false);
			}
		}
		else if (e.getSource() == chektime) {
			if (chektime.isSelected()) {
				chektime.setSelected(true);				
			} else {
				chektime.setSelected(false);
			}
		}
		else if (e.getSource() == clrbtn) {
			// Empties the name, place, phone, footer and date fields and the preview label; the
			// token label field, the token count and every check box keep their values.
			nameTxt.setText("");
			disNameLbl.setText("");
			phNoTxt.setText("");
			placeTxt.setText("");
			ftMsgTxt.setText("");
			dateTxt.setText("");
			// Back to index 2; if the index actually changes, itemStateChanged runs and resets the
			// preview font for the now empty text.
			fontCombo.setSelectedIndex(2);
		}
		else if (e.getSource() == exitbtn) {
			// Releases the port the same way CLOSE does, except that stream errors are only
			// printed; the process ends either way.
			if (portOpen) {
				serialport.close();
				try {
					os.close();
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
			}
			System.exit(0);
		}
				
	}
	
	/**
	 * Creates TokenInfo.ini in the home directory with defaults for six keys when it does not
	 * exist; an existing file is left as it is, even if keys are missing. Errors are printed and
	 * main goes on to the constructor.
	 */
	private static void CheckIniFile() {
		
		try {
			File file = new File(System.getProperty("user.home")+ "/TokenInfo.ini");
			// createNewFile returns true only when it made the file, so the defaults are written
			// once.
			if (file.createNewFile()) {				
					ini = new Ini(file);
					ini.put("Token_info", "Company_name", "Acme Devices");
					ini.put("Token_info", "Place", "Sampletown-000000");
					ini.put("Token_info", "Phone", "Ph:0000-0000000");
					ini.put("Token_info", "token_string", "TOKEN NUMBER");
					ini.put("Token_info", "Footer_message", "Have a Nice Day");
					ini.put("Token_info", "Date_time", "19/07/14 01:22:45");
					ini.store();
				} 
			} catch (InvalidFileFormatException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {				
				e1.printStackTrace();
			}		
	}
	
	/**
	 * Sets one key and rewrites the whole file, so each record WRITE sends costs one save; a
	 * failed save is printed and the write goes on.
	 */
	private void store_Data(String sectionName, String optionName, String value) {
		
		ini.put(sectionName, optionName, value);
		try {
			ini.store();
		} catch (IOException e1) {			
			e1.printStackTrace();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e3) {

		// The event is ignored, so a change in any of the three combos, or a direct call with
		// null, refreshes the preview: the text is copied from the name field and the font follows
		// fontCombo's item, always one of 0 to 3.
		String str = (String) fontCombo.getSelectedItem();
		disNameLbl.setText(nameTxt.getText());

		if (str.equalsIgnoreCase("0")) {
			// The item text "0".."3" is passed as the font family name, which maps to the default
			// logical font. Sizes are 12, 17, 22 and 27 (BASE_FONT_SIZE plus 0, 5, 10 or 15), bold for 1
			// and 3.
			disNameLbl.setFont(new Font(str, Font.PLAIN, BASE_FONT_SIZE));
		} else if (str.equalsIgnoreCase("1")) {
			disNameLbl.setFont(new Font(str, Font.BOLD, BASE_FONT_SIZE + 5));
		} else if (str.equalsIgnoreCase("2")) {
			disNameLbl.setFont(new Font(str, Font.PLAIN, BASE_FONT_SIZE + 10));
		} else if (str.equalsIgnoreCase("3")) {
			disNameLbl.setFont(new Font(str, Font.BOLD, BASE_FONT_SIZE + 15));
		}

	}

	@Override
	public void serialEvent(SerialPortEvent se) {
		// Handles only DATA_AVAILABLE, the one notification OPEN turns on, and drains the stream a
		// byte at a time until read gives -1.
		int newData = 0;

		switch (se.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			// we get here if data has been received
			 while(newData != -1) {
				   	try {
				   		is = serialport.getInputStream();
				   		newData = is.read();
				   		if (newData == -1) {
				    			break;
				   		}
				   				// A CR is stored as LF and not echoed; every other byte is cast
				   				// straight to a char, appended and printed to standard output, so
				   				// a multi-byte character becomes one char per byte.
				   				if ('\r' == (char) newData) {
				   				 inputBuffer.append('\n');
				   						} else {
				   				 inputBuffer.append((char) newData);
				   				 System.out.print((char) newData);
				   						  } 
				   			 } catch (IOException ex) {
				   				 System.err.println(ex); 
				   		}
			  }
			break;

		default:
			break;
		}
		
	}

	
}
