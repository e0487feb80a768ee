/*
 * A Swing window takes a metering-list workbook, an output directory and a three-character store
 * number, then writes one templated text file for each ELC number from 1 up to the largest one
 * found in the list. The Create button calls givensitenumber. That method first loads a
 * spreadsheet bundled on the classpath and the metering list into static arrays through
 * getelcconfigurationvalues. It then matches the store number in assigningelcconfigurationvalues,
 * which fills per-ELC addresses and sets siteexists. Only after that does actionPerformed call
 * createconfigfile for each ELC, which joins classpath text templates and swaps placeholder words
 * for the stored values. The static arrays and counters are shared state, refilled on every Create
 * press, so createconfigfile depends on that earlier call.
 */
import org.oxbow.swingbits.dialog.task.TaskDialogs;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class Main implements ActionListener
{
	/**
	 * Caps error dialogs in the row loops: only rows whose index is below this value raise one. A
	 * sheet with many bad rows therefore shows at most five per loop, and the rest only print.
	 */
	int maxmessage = 5;
	int messagecount = 0;
	/**
	 * Shared bound for ELC numbers, modbus addresses, zone slots and metering-list rows; each must
	 * stay below 75 to fit the arrays sized from it.
	 */
	static int maxitems = 75;
	/**
	 * Capacity of the site arrays; a spreadsheet row past index 694 fails when stored, and the
	 * per-row catch prints it and moves on.
	 */
	static int totalmorrisonssites = 695;
	public static String[] Morrisons_Siteno = new String[totalmorrisonssites];
	public static String[] Morrisons_Sitename = new String[totalmorrisonssites];
	public static String[] Morrisons_IP = new String[totalmorrisonssites];
	public static String[] Morrisons_subnet = new String[totalmorrisonssites];
	public static String[] Morrisons_defaultgateway = new String[totalmorrisonssites];
	/**
	 * Per-ELC addresses filled by assigningelcconfigurationvalues: the first index is the 1-based
	 * ELC number, the second is 1 for IP, 2 for subnet and 3 for gateway, matching the local
	 * indices in createconfigfile.
	 */
	public static String[][] Morrisons_ELC = new String[maxitems][totalmorrisonssites];
	/**
	 * Names indexed as [ELC number][kind][slot]: kind 1 holds SAM load names by modbus address,
	 * and kind 2 holds temperature zone names by zone slot.
	 */
	public static String[][][] Elcconfigurationvalues = new String[maxitems][maxitems][maxitems];
	public static int maxelcconfig = 0;
	/**
	 * Per-ELC row counts indexed by ELC number; they are reset and recounted on each read and set
	 * how many template blocks createconfigfile repeats.
	 */
	public static int[] maxsamconfig = new int[maxitems];
	public static int[] maxtempconfig = new int[maxitems];
	public static String configsiteno = "0";
	/**
	 * Set true only by assigningelcconfigurationvalues after a store match, and cleared by
	 * givensitenumber before each read.
	 */
	public static Boolean siteexists = false;
	/**
	 * Scratch list reused for every column read, so its contents belong only to the most recent
	 * u.getcol call.
	 */
	static ArrayList<String> mcr_temp = new ArrayList<String>();
	private static final String newline = "\n";
	/**
	 * Output file prefix: the metering list's base name with spaces and hyphens turned into
	 * underscores, set when a file is dropped or browsed.
	 */
	String storenumberandnameconvention;
	
	/**
	 * One chooser serves both Browse buttons, so actionPerformed sets its selection mode before
	 * every showOpenDialog.
	 */
	JFileChooser fc = new JFileChooser();
	JPanel mainPanel;
	JLabel meteringlistfieldLabel;
	JButton meteringlistButton;
	JTextField meteringlistTextField;
	JLabel configdirectoryLabel;
	JButton configdirectoryButton;
	JTextField configdirectoryTextField;
	JLabel storenumberLabel;
	JTextField storenumberTextField;
	JButton createconfigfilesButton;
	
	int padding = 10;
	int defaulttextsize = 30;
	
	String mcrlocationlabel = "Metering List Location (Input)";
	String configdirectorylabel = "Config Files Directory (Output)";
	
	static int windowwidth = 600;
	static int windowheight = 400;
	
	
	/**
	 * Builds the window with absolute positioning: each component is as wide as the main panel and
	 * 30 pixels high. Each is placed with below() at the bottom edge of the one added before it,
	 * which gives a single stacked column. A component's size must be set before the next one
	 * calls below(), because below() reads its bounds. The first label gets no location, so the
	 * column starts at the panel's origin.
	 */
	public JPanel createContentPane ()
	{      
          // We create a bottom JPanel to place everything on.
          
		JPanel totalGUI = new JPanel();
		totalGUI.setLayout(null);
		
        mainPanel = new JPanel();
        mainPanel.setLayout(null);
        mainPanel.setLocation(padding,0);
    	// With a 600 by 400 window and padding 10, the panel is 570 by 370 and starts 10 pixels
    	// from the left.
    	mainPanel.setSize(windowwidth-3*padding,windowheight-3*padding);  
    	totalGUI.add(mainPanel);	
		
		meteringlistfieldLabel = new JLabel();
		meteringlistfieldLabel.setLayout(null);
		meteringlistfieldLabel.setSize(mainPanel.getWidth(),defaulttextsize);
		meteringlistfieldLabel.setText(mcrlocationlabel);
		mainPanel.add(meteringlistfieldLabel);
		
		meteringlistTextField = new JTextField();
		meteringlistTextField.setLayout(null);
		meteringlistTextField.setSize(mainPanel.getWidth(),defaulttextsize);
		meteringlistTextField.setLocation(below(meteringlistfieldLabel));
		mainPanel.add(meteringlistTextField);
		// A drop is accepted as a copy and read as a file list. When several files are dropped,
		// each one overwrites the fields, so the last file sets the path, prefix and store number.
		// Any exception, such as a drop that is not a file list or a name under three characters,
		// is caught and printed.
		meteringlistTextField.setDropTarget(new DropTarget() {
            public synchronized void drop(DropTargetDropEvent evt) {
                try {
                    evt.acceptDrop(DnDConstants.ACTION_COPY);
                    List<File> droppedFiles = (List<File>)
                        evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    for (File file : droppedFiles) {
                    	// For example, dropping "123 Main-St.xlsx" gives the prefix "123_Main_St"
                    	// and the store number "123".
                    	storenumberandnameconvention = FilenameUtils.getBaseName(file.getAbsolutePath()).replace(" ", "_").replace("-", "_");
                    	meteringlistTextField.setText(file.getAbsolutePath());
                    	storenumberTextField.setText(file.getName().substring(0,3));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
		});
		
		meteringlistButton = new JButton();
		meteringlistButton.setLayout(null);
		meteringlistButton.setSize(mainPanel.getWidth(),defaulttextsize);
		meteringlistButton.setText("Browse");
		meteringlistButton.addActionListener(this);
		meteringlistButton.setLocation(below(meteringlistTextField));
		mainPanel.add(meteringlistButton);
		
		configdirectoryLabel = new JLabel();
		configdirectoryLabel.setLayout(null);
		configdirectoryLabel.setSize(mainPanel.getWidth(),defaulttextsize);
		configdirectoryLabel.setText(configdirectorylabel);
		configdirectoryLabel.setLocation(below(meteringlistButton));
		mainPanel.add(configdirectoryLabel);
		
		configdirectoryTextField = new JTextField();
		configdirectoryTextField.setLayout(null);
		configdirectoryTextField.setSize(mainPanel.getWidth(),defaulttextsize);
		configdirectoryTextField.setLocation(below(configdirectoryLabel));
		mainPanel.add(configdirectoryTextField);
		// Same drop handling for the output directory: only the path is taken, the last dropped
		// entry wins, and nothing here checks that it is a directory.
		configdirectoryTextField.setDropTarget(new DropTarget() {
            public synchronized void drop(DropTargetDropEvent evt) {
                try {
                    evt.acceptDrop(DnDConstants.ACTION_COPY);
                    List<File> droppedFiles = (List<File>)
                        evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    for (File file : droppedFiles) {
                    	configdirectoryTextField.setText(file.getAbsolutePath());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
		});
		
		configdirectoryButton = new JButton();
		configdirectoryButton.setLayout(null);
		configdirectoryButton.setSize(mainPanel.getWidth(),defaulttextsize);
		configdirectoryButton.setText("Browse");
		configdirectoryButton.addActionListener(this);
		configdirectoryButton.setLocation(below(configdirectoryTextField));
		mainPanel.add(configdirectoryButton);
		
		storenumberLabel = new JLabel();
		storenumberLabel.setLayout(null);
		storenumberLabel.setSize(mainPanel.getWidth(),defaulttextsize);
		storenumberLabel.setLocation(below(configdirectoryButton));
		storenumberLabel.setText("Store Number");
		mainPanel.add(storenumberLabel);
		
		storenumberTextField = new JTextField();
		storenumberTextField.setLayout(null);
		storenumberTextField.setSize(mainPanel.getWidth(),defaulttextsize);
		storenumberTextField.setLocation(below(storenumberLabel));
		mainPanel.add(storenumberTextField);
		
		createconfigfilesButton = new JButton();
		createconfigfilesButton.setLayout(null);
		createconfigfilesButton.setSize(mainPanel.getWidth(),defaulttextsize);
		createconfigfilesButton.setText("Create Config Files");
		createconfigfilesButton.addActionListener(this);
		createconfigfilesButton.setLocation(below(storenumberTextField));
		mainPanel.add(createconfigfilesButton);
				
		totalGUI.setOpaque(true);
		return totalGUI;
	}
          
    /**
     * The three source checks are separate ifs, and each compares against a different button, so a
     * click runs only its own branch. The Browse branches only fill text fields and the prefix,
     * which the Create branch reads later through createconfigfile and getelcconfigurationvalues.
     */
    public void actionPerformed(ActionEvent e) 
    {
    	int returnVal;
    	File file;
    	
        if (e.getSource() == createconfigfilesButton) 
        {
            try 
            {
				// Runs the full workbook read and store match; an InvalidFormatException or
				// IOException from it is printed and shown in a dialog.
				givensitenumber(storenumberTextField.getText());
			} 
            catch (InvalidFormatException | IOException exception) 
			{
				exception.printStackTrace();
				TaskDialogs.showException(exception);
			}
            
            // The loop starts at 1 and includes maxelcconfig, matching the 1-based ELC numbers; no
            // file is written unless the site was found, so a failed read writes nothing.
            for (int m = 1; siteexists && m <= maxelcconfig; m++)
            {
            	System.out.println("createconfigfile m" + m);
            	createconfigfile(m);
            }  
        }   
        
    	if (e.getSource() == meteringlistButton)
    	{
    		// Files and directories can both be picked here; the first three characters of the
    		// chosen name become the store number, so a shorter name makes substring throw.
    		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    		returnVal = fc.showOpenDialog(mainPanel);

            if (returnVal == JFileChooser.APPROVE_OPTION) 
            {
                file = fc.getSelectedFile();
                meteringlistTextField.setText(file.getAbsolutePath());
                System.out.println("Opening: " + file.getName() + newline);	 
                // The same rules as the drop handler apply: the output file name prefix, and the
                // store number from the first three characters of the metering list name.
                storenumberandnameconvention = FilenameUtils.getBaseName(file.getAbsolutePath()).replace(" ", "_").replace("-", "_");
                storenumberTextField.setText(file.getName().substring(0,3));
            } 
            else 
            {
                System.out.println("Open command cancelled by user." + newline);
            }
    	}
    	
    	if (e.getSource() == configdirectoryButton)
    	{
    		// The output location accepts directories only; the path is stored as typed text and
    		// used as the prefix of every written file.
    		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    		returnVal = fc.showOpenDialog(mainPanel);

            if (returnVal == JFileChooser.APPROVE_OPTION) 
            {
                file = fc.getSelectedFile();
                configdirectoryTextField.setText(file.getAbsolutePath());
                System.out.println("Opening: " + file.getName() + newline);	 
            } 
            else 
            {
                System.out.println("Open command cancelled by user." + newline);
            }
    	}
    }
 
    
    /**
     * Builds the frame on the event-dispatch thread: the content pane comes from a new Main
     * instance, the icon from "/icon.png" on the classpath, and closing the window exits the
     * program.
     */
    private static void createAndShowGUI ()
    {
        //Use decorated frames and create the frame.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JFrame frame = new JFrame("ELC Configuration Utility (Northgate Stores)");
        Main demo = new Main();
        frame.setContentPane(demo.createContentPane());
        Image image = new ImageIcon(Main.class.getResource("/icon.png")).getImage();
		frame.setIconImage(image);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Set the window's size.
        frame.setSize(windowwidth,windowheight);
        frame.setVisible(true);
    }
    
    public static void main (String[] args) 
    {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable () 
        {
            public void run() 
            {
                createAndShowGUI();
            }
        });	
    }
     
    /**
     * Returns the bottom-left corner of obj's current bounds, so the next component sits directly
     * under it. For example, bounds at (0,30) sized 570 by 30 give (0,60). It also prints the
     * bounds and their width and height.
     */
    public static Point below (JComponent obj)
    {
    	Rectangle rect = obj.getBounds();
    	Point point = new Point();
    	System.out.println(rect);
    	System.out.println(rect.getWidth());
    	System.out.println(rect.getHeight());
    	point.setLocation(rect.getX(), rect.getY()+rect.getHeight());
    	return point;
    }
    

    
	/**
	 * Writes one file for ELC elcno by copying classpath templates in a fixed order: config1, one
	 * config_sam block per SAM, config2, the temperature blocks when there are any, config3, one
	 * config_samnet block per SAM, config_temp_modbus when there are zones, and config_finish. It
	 * reads the per-ELC address array, Elcconfigurationvalues and both count arrays, so
	 * givensitenumber must have filled them first.
	 */
	public void createconfigfile(int elcno)
	{
		// These index the second dimension of the per-ELC address array and of
		// Elcconfigurationvalues, matching how the other two methods store values there.
		int IP = 1;
		int subnet = 2;
		int gateway = 3;
		int sam = 1;
		BufferedWriter writer = null;
		
		try 
		{
			InputStream is = getClass().getResourceAsStream("/config1.txt");
			BufferedReader br1 = new BufferedReader(new InputStreamReader(is));
			String line;
			// The name joins the output directory, the prefix, "_ELC", u.s(elcno) and ".XJS". An
			// existing file is deleted first, so the append-mode writer starts from an empty file.
			File writefile = new File(configdirectoryTextField.getText() + "/" + storenumberandnameconvention + "_ELC" + u.s(elcno) + ".XJS");
			if (writefile.exists() == true)
			{
				writefile.delete();
			}
			writer = new BufferedWriter(new FileWriter(writefile,true));
			while ((line = br1.readLine()) != null) 
			{
				// Each placeholder is replaced wherever it appears on a line; a line with no
				// placeholder is copied unchanged.
				if(line.contains("configIP"))
				{
					line = line.replace("configIP", Morrisons_ELC[elcno][IP]);  
				}
				if(line.contains("configSubnet"))
				{
					line = line.replace("configSubnet", Morrisons_ELC[elcno][subnet]);  
				}
				if(line.contains("configGateway"))
				{
					line = line.replace("configGateway", Morrisons_ELC[elcno][gateway]);  
				}
				writer.write(line);
				writer.newLine();
			}
			br1.close();
			
			// One SAM block per counted row, with r starting at 1. The template is reopened each
			// pass because the previous stream has been read to its end. Block r takes the load
			// name stored under modbus address r. Each block except the last has its comma token
			// replaced by a comma; with 3 SAMs, blocks 1 and 2 get a comma and block 3 gets none.
			// A count of zero writes no block.
			for(int r = 1; r <= maxsamconfig[elcno]; r++)  
			{
				is = getClass().getResourceAsStream("/config_sam.txt");
				BufferedReader br2 = new BufferedReader(new InputStreamReader(is));
				while ((line = br2.readLine()) != null) 
				{
					if(line.contains("samname"))
					{
						line = line.replace("samname", Elcconfigurationvalues[elcno][sam][r]);  
					}
					if(line.contains("modbusaddress"))
					{
						line = line.replace("modbusaddress",u.s(r));  
					}
					if (r != maxsamconfig[elcno])
					{
						if(line.contains("comma"))
						{
							line = line.replace("comma",",");  
						}
					}
					else
					{
						if(line.contains("comma"))
						{
							line = line.replace("comma","");  
						}
					}
					writer.write(line);
					writer.newLine();
				}
				br2.close();
			}
			

			
			//--------------------------------------
			is = getClass().getResourceAsStream("/config2.txt");
			BufferedReader br3 = new BufferedReader(new InputStreamReader(is));
			while ((line = br3.readLine()) != null) 
			{
				// The flag becomes "true" only when this ELC has at least one temperature row, the
				// same test that decides whether the temperature blocks below are written.
				if(line.contains("enabledvariable"))
				{
					if (maxtempconfig[elcno] > 0)
					{
						line = line.replace("enabledvariable", "true");  
					}
					else
					{
						line = line.replace("enabledvariable", "false");  
					}
				}
				writer.write(line);
				writer.newLine();
			}
			br3.close();
			
			if (maxtempconfig[elcno] > 0)
			{
				is = getClass().getResourceAsStream("/config2_temp1.txt");
				BufferedReader br4 = new BufferedReader(new InputStreamReader(is));
				while ((line = br4.readLine()) != null) 
				{
					writer.write(line);
					writer.newLine();
				}
				br4.close();
			
				// Temperature blocks count r from 0, unlike the SAM blocks from 1, and the
				// "analog" token takes u.s(r); with two zones, blocks 0 and 1 are written and only
				// block 0 gets a comma.
				for(int r = 0; r < maxtempconfig[elcno]; r++)
				{
					is = getClass().getResourceAsStream("/config_temp.txt");
					BufferedReader br5 = new BufferedReader(new InputStreamReader(is));
					while ((line = br5.readLine()) != null) 
					{
						if(line.contains("analog"))
						{
							line = line.replace("analog",u.s(r));  
						}
						if (r != (maxtempconfig[elcno]-1))
						{
							if(line.contains("comma"))
							{
								line = line.replace("comma",",");  
							}
						}
						else
						{
							if(line.contains("comma"))
							{
								line = line.replace("comma","");  
							}
						}
						writer.write(line);
						writer.newLine();
					}
					br5.close();
				}
				is = getClass().getResourceAsStream("/config2_temp3.txt");
				BufferedReader br6 = new BufferedReader(new InputStreamReader(is));
				while ((line = br6.readLine()) != null) 
				{
					writer.write(line);
					writer.newLine();
				}
				br6.close();
			}
			

			is = getClass().getResourceAsStream("/config3.txt");
			BufferedReader br7 = new BufferedReader(new InputStreamReader(is));
			while ((line = br7.readLine()) != null) 
			{
				writer.write(line);
				writer.newLine();
			}
			br7.close();
			
			

			// Network blocks repeat per SAM, with modbusaddress taken from r and modbuspath from
			// r-1, so SAM 1 uses u.s(0) as its path; every block keeps its comma, unlike the SAM
			// blocks.
			for(int r = 1; r <= maxsamconfig[elcno]; r++)  
			{
				is = getClass().getResourceAsStream("/config_samnet.txt");
				BufferedReader br8 = new BufferedReader(new InputStreamReader(is));
				while ((line = br8.readLine()) != null) 
				{
					if(line.contains("modbusaddress"))
					{
						line = line.replace("modbusaddress", u.s(r));  
					}
					if(line.contains("modbuspath"))
					{
						line = line.replace("modbuspath", u.s(r-1));  
					}
					if(line.contains("comma"))
					{
						line = line.replace("comma",",");  
					}
					writer.write(line);
					writer.newLine();
				}
				br8.close();
			}
			
			

			if (maxtempconfig[elcno] > 0)
			{
				is = getClass().getResourceAsStream("/config_temp_modbus.txt");
				BufferedReader br9 = new BufferedReader(new InputStreamReader(is));
				while ((line = br9.readLine()) != null) 
				{
					if(line.contains("tempvariable"))
					{
						// The temperature device takes the address after the last SAM: with 4
						// SAMs, tempvariable becomes u.s(5).
						line = line.replace("tempvariable", u.s(maxsamconfig[elcno]+1));
					}
					writer.write(line);
					writer.newLine();
				}
				br9.close();
			}
			
			

			is = getClass().getResourceAsStream("/config_finish.txt");
			BufferedReader br10 = new BufferedReader(new InputStreamReader(is));
			while ((line = br10.readLine()) != null) 
			{
				writer.write(line);
				writer.newLine();
			}
			br10.close();
			
				
			//Close the output stream
			writer.flush();
			writer.close();  

		} 
		catch (Throwable e) // Catches any error conditions
		{
			System.out.println("error" + e.toString());
			IOUtils.closeQuietly(writer);
			TaskDialogs.showException(e);
		}

	}

	
	/**
	 * Refills the shared state from two workbooks. The bundled site spreadsheet gives, row by row,
	 * each site's number, name, IP pattern, subnet and gateway. The metering list named in the
	 * text field gives SAM rows (ELC, load name, modbus address) on its second sheet and
	 * temperature rows (ELC, zone) on its third. Column positions there come from header text.
	 * Results go into Elcconfigurationvalues with per-ELC counts, and maxelcconfig becomes the
	 * largest ELC number seen.
	 */
	public void getelcconfigurationvalues() throws InvalidFormatException, IOException
	{
		System.out.println("getelconfigurationvalues started");
		
		// Column positions in the first sheet of the bundled site spreadsheet.
		int siteno = 0;
		int sitename = 1;
		int siteIP = 2;
		int sitesubnetmask = 3;
		int defaultgateway = 4;
		
        Workbook wb = WorkbookFactory.create(this.getClass().getResourceAsStream("/Morrisons_IP.xls"));
        Sheet sheet = wb.getSheetAt(0);

        int start = 0;
        ArrayList<String>itemno = u.getcol(sheet, siteno, 1);
        // Site columns are then read from start. Start is set to one more than the list index of
        // the first entry equal to "001", and stays 0 when no entry matches.
        for(int start1 = 0; start1 <itemno.size(); start1++)
        {
        	if(itemno.get(start1).equals("001"))
        	{
        		start = start1+1;
        		break;
        	}
        }
 		
		mcr_temp = u.getcol(sheet, siteno, start);
		for(int t = 0; t < mcr_temp.size(); t++)
		{
			try
			{
				// Rows are stored by list position t, so all five site arrays line up by row as
				// long as each column read returns the same rows.
				Morrisons_Siteno[t] = mcr_temp.get(t);
				System.out.println(Morrisons_Siteno[t] + "   t:" + t);
				System.out.println(Morrisons_Siteno[t] + "   t:" + t);
			}
			catch (Throwable e)
			{
				System.out.println("error" + e.toString());
			}		
		}
		
		mcr_temp = u.getcol(sheet, sitename, start);
		for(int t = 0; t < mcr_temp.size(); t++)
		{
			try
			{
				Morrisons_Sitename[t] = mcr_temp.get(t);
			}
			catch (Throwable e)
			{
				System.out.println("error" + e.toString());
				System.out.println("error" + e.toString());
			}		
		}
		
		mcr_temp = u.getcol(sheet, siteIP, start);
		for(int t = 0; t < mcr_temp.size(); t++)
		{
			try
			{
				// Each IP cell loses its last two characters and gains the token "IP", which
				// assigningelcconfigurationvalues later replaces per ELC; a cell shorter than two
				// characters throws and is printed and skipped.
				String halfip = mcr_temp.get(t).substring(0, mcr_temp.get(t).length()-2);
				String fullip = halfip.concat("IP");
				Morrisons_IP[t] = fullip;
			}
			catch (Throwable e)
			{
				System.out.println("error" + e.toString());
			}
		}
		
		mcr_temp = u.getcol(sheet, sitesubnetmask, start);
		for(int t = 0; t < mcr_temp.size(); t++)
		{
			try
			{
				Morrisons_subnet[t] = mcr_temp.get(t);
			}
			catch (Throwable e)
			{
				System.out.println("error" + e.toString());
			}		
		}
		
		mcr_temp = u.getcol(sheet, defaultgateway, start);
		for(int t = 0; t < mcr_temp.size(); t++)
		{
			try
			{
				// Needs the IP loop above to have run first: where the stored IP string contains
				// ".IP", that part is replaced by this row's gateway cell.
				Morrisons_defaultgateway[t] = Morrisons_IP[t].replace(".IP",mcr_temp.get(t));
			}
			catch (Throwable e)
			{
				System.out.println("error" + e.toString());
			}		
		}
		wb.close();
		
		
 		// Ok, metering start
		maxelcconfig = 0;
		String MCInputPath = meteringlistTextField.getText();
    	FileInputStream fis = new FileInputStream(MCInputPath);
    	
    	
    	
    	// Default column positions, used whenever no header matches; sam and temp are the kind
    	// indices into Elcconfigurationvalues.
    	int itemnumber = 0;
    	int elcno = 1;
    	int loadname = 2;
    	int modbus = 11;
    	int tempelcno = 2;
    	int tempmap = 3;
    	int tempzonename = 4;
    	int tempanalog = 5;
    	int sam = 1;
    	int temp = 2;
    	
    	    	
    	// Per-row holding arrays, each maxitems long, so at most 75 data rows fit per sheet.
    	String elcmetering[] = new String[maxitems];
    	String loadnamemetering[] = new String[maxitems];
    	String meteringmodbus[] = new String[maxitems];
    			
    	String elcsoftemp[] = new String[maxitems];
    	String zonesoftemp[] = new String[maxitems];
    	String analogoftemp[] = new String[maxitems];
    	
    	
    	System.out.println("MCInputPath" + MCInputPath);
    	
    	// Find out where these information are.
    	Workbook workbook = WorkbookFactory.create(fis);

        
        int worksheet = 1;
        Sheet meteringsheet = workbook.getSheetAt(worksheet);
        int tempsheet = 2;
        Sheet meteringtempsheet = workbook.getSheetAt(tempsheet);
        
        
        
        
        // Headers are read one row above start: the first 14 columns on the metering sheet and the
        // first 6 on the temperature sheet. Because of the else-if order, a header containing both
        // "Item" and "ELC" counts as the item column. A later matching column replaces an earlier
        // one.
        start = 5;
        // These index refers to the column index
        for(int t = 0; t < 14; t++)
        {
        	mcr_temp = u.getcol(meteringsheet, t, start-1);
        	if (u.containscaseinsensitive("Item", mcr_temp.get(0)) == true)
        	{
        		itemnumber = t;
        		System.out.println("item," + t);
        	}
        	else if (u.containscaseinsensitive("ELC", mcr_temp.get(0)) == true)
        	{
        		elcno = t;
        		System.out.println("elcno," + t);
        	}
        	else if (u.containscaseinsensitive("Load Name", mcr_temp.get(0)) == true)
        	{
        		loadname = t;
        		System.out.println("loadname," + t);	
        	}
        	else if (u.containscaseinsensitive("Modbus", mcr_temp.get(0)) == true)
        	{
        		modbus = t;
        		System.out.println("modbus," + t);
        	}
        }
        
        for(int t = 0; t < 6; t++)
        {
        	mcr_temp = u.getcol(meteringtempsheet, t, start-1);
        	if (u.containscaseinsensitive("ELC", mcr_temp.get(0)) == true)
        	{
        		tempelcno = t;
        		System.out.println("tempelc," + t);
        		
        	}
        	else if (u.containscaseinsensitive("Zone Name", mcr_temp.get(0)) == true)
        	{
        		tempzonename = t;
        		System.out.println("tempzone," + t);
        		
        	}
        	else if (u.containscaseinsensitive("Analog Input", mcr_temp.get(0)) == true)
        	{
        		tempanalog = t;
        		System.out.println("temp analog," + t);
        		
        	}
        	else if (u.containscaseinsensitive("on map", mcr_temp.get(0)) == true)
        	{
        		tempmap = t;
        		System.out.println("tempmap," + t);
        	}
        }
        
        itemno = u.getcol(meteringsheet, itemnumber, start);
        
        System.out.println("meteringsheet.getSheetName()" + meteringsheet.getSheetName());
        System.out.println("meteringsheet, elcno, start" + meteringsheet + "," + elcno + "," + start);
        mcr_temp = u.getcol(meteringsheet, elcno, start);
        System.out.println("mcr_temp Size" + mcr_temp.size());
        for(int t = 0; t < mcr_temp.size(); t++)
        {	
        	System.out.println("mcr_temp" + mcr_temp.get(t));
        	elcmetering[t] = mcr_temp.get(t);
        	System.out.println("elcmetering[t]" + elcmetering[t]);  
        	// maxelcconfig ends as the largest ELC number on either sheet, and it decides how many
        	// files actionPerformed writes; a row without a number, such as a blank one, is skipped.
        	try
        	{
        		if (maxelcconfig < u.i(mcr_temp.get(t)))
        		{
        			maxelcconfig = u.i(mcr_temp.get(t));
        		}
        	}
        	catch (Throwable e)
        	{
        		System.out.println("error" + e.toString());
        	}
        }
        
        
        mcr_temp = u.getcol(meteringsheet, loadname, start);
        for(int t = 0; t < mcr_temp.size(); t++)
        {
        	loadnamemetering[t] = mcr_temp.get(t); 
        }
        
        
        // Raw modbus cells are stored by row; a failure is printed, and only the first five rows
        // also show a dialog.
        mcr_temp = u.getcol(meteringsheet, modbus, start);
        for(int t = 0; t < mcr_temp.size(); t++)
        {
        		
        	try
        	{
        		meteringmodbus[t] = mcr_temp.get(t);
        	}
        	catch (Throwable e)
        	{
        		System.out.println("error" + e.toString());
        		if (t < maxmessage)
        		{
        			TaskDialogs.showException(e);
        		}
        	}
        }
        
        start = 5;
        itemno = u.getcol(meteringtempsheet, 0, start);
        
        mcr_temp = u.getcol(meteringtempsheet, tempelcno, start);
        for(int t = 0; t < mcr_temp.size(); t++)
        {		
        	try
        	{
        		// Non-breaking spaces (U+00A0) are stripped before the ELC value is used.
        		// Temperature ELC numbers also raise maxelcconfig, so an ELC that appears only on
        		// the temperature sheet still gets a file.
        		elcsoftemp[t] = mcr_temp.get(t).replaceAll("\u00A0","");
        		System.out.println("elc string length," + elcsoftemp[t].length());
        		if (maxelcconfig < u.i(elcsoftemp[t]))
            		{
            			maxelcconfig = u.i(elcsoftemp[t]);
            		}
        	}
        	catch (Throwable e)
        	{
        		
        		System.out.println("error" + e.toString());
        		if (t < maxmessage)
        		{
        			TaskDialogs.showException(e);
        		}
        	}
        	
        }
        
        // Determine which parsing need to be use by try 
        mcr_temp = u.getcol(meteringtempsheet, tempzonename, start);
        try
        {
        	Double testdouble = Double.parseDouble(mcr_temp.get(0).replaceAll("\u00A0",""));
        	testdouble = testdouble * testdouble;
        	// It went through.
        	
        }
        catch (Throwable e)
    	{
    		try
            {
            	mcr_temp = u.getcol(meteringtempsheet, tempmap, start);
            	Double testdouble = Double.parseDouble(mcr_temp.get(0).replaceAll("\u00A0",""));
            	testdouble = testdouble * testdouble;
            }
            catch (Throwable nested)
        	{
        		TaskDialogs.showException(e);
        	}
        }
        // The workbook and stream are closed before the zone loop, which only reads the list
        // already copied into mcr_temp.
        workbook.close();
        fis.close();
        
        
        
        
        for(int t = 0; t < mcr_temp.size(); t++)
        {		
        	try
        	{
        		System.out.println("mcr, string length," + mcr_temp.get(t) + "," + mcr_temp.get(t).length());
        		zonesoftemp[t] = mcr_temp.get(t).replaceAll("\u00A0","");
        		System.out.println("zonesoftemp string length," + zonesoftemp[t] + "," + zonesoftemp[t].length());
        	}
        	catch (Throwable e)
        	{
        		
        		System.out.println("error" + e.toString());
        		if (t < maxmessage)
        		{
        			TaskDialogs.showException(e);
        		}
        	}
        	
        }
        
 		
        // Counts are cleared before recounting, so values from an earlier Create press do not add
        // up.
        for(int t = 0; t < maxsamconfig.length; t++)
        {
        	maxsamconfig[t] = 0;
        }
        
        for(int t = 0; t < elcmetering.length && elcmetering[t] != null; t++)
        {
        	
        	System.out.println("t,elcmetering.length,elcmetering[t],sam,meteringmodbus[t],loadnamemetering" + t + "," +  elcmetering.length + "," +  elcmetering[t]  + "," +  sam + "," +  meteringmodbus[t] + "," +  loadnamemetering); 
        	try
        	{
        		// Each load name is stored under its ELC number and modbus address; both must be
        		// below maxitems (75). Only the rows read are visited, and a row that fails to parse
        		// is skipped, with a dialog only for the first five rows.
        		Elcconfigurationvalues[u.i(elcmetering[t])][sam][u.i(meteringmodbus[t])] = loadnamemetering[t];
        		// A repeated pair of ELC and address overwrites the earlier name but still raises
        		// the count, so createconfigfile then repeats the SAM block once more than the
        		// number of distinct addresses.
        		maxsamconfig[u.i(elcmetering[t])]++;
        	}
        	catch (Throwable e)
        	{
        		if (t < maxmessage)
        		{
        			TaskDialogs.showException(e);
        		}
        	}
    	}
        
        for(int t = 0; t < maxtempconfig.length; t++)
        {
        	maxtempconfig[t] = 0;
        }
        
        // Each zone text is stored under its ELC and a slot given by u.i of its last character
        // minus one, then counted for that ELC; a failing row is skipped, with a dialog only for
        // the first five.
        for(int t = 0; t < elcsoftemp.length && elcsoftemp[t] != null; t++)
        {
        	try
        	{
        		Elcconfigurationvalues[u.i(elcsoftemp[t])][temp][u.i(String.valueOf(zonesoftemp[t].charAt(zonesoftemp[t].length()-1)))-1] = zonesoftemp[t];
        		maxtempconfig[u.i(elcsoftemp[t])]++;
        	}
        	catch (Throwable e)
        	{
        		if (t < maxmessage)
        		{
        			TaskDialogs.showException(e);
        		}
        	}
        	
    	}
		System.out.println("max temps for elc," + elcno + "," + maxtempconfig[elcno]);
	}
	
	/**
	 * Runs the whole read and match for one store number. getelcconfigurationvalues always runs
	 * first, so maxelcconfig and the site arrays are current before matching, and only a
	 * three-character entry is matched. configsiteno changes only when the match succeeds.
	 */
	public void givensitenumber(String sitenumber) throws InvalidFormatException, IOException
	{
		// Site number will be a string
		siteexists = false;
		getelcconfigurationvalues();
		if(sitenumber.length() == 3)
		{
			assigningelcconfigurationvalues(sitenumber);
			if (siteexists == true)
			{
				configsiteno = sitenumber;
			}

		}
		else
		{
			System.out.println("Site Number should be 3 digits");
		}

		
	}

	/**
	 * Finds the first site row whose number equals siteno, then gives every ELC from 1 to
	 * maxelcconfig an IP built from that site's pattern, plus the site's subnet and gateway, and
	 * sets siteexists.
	 */
	public void assigningelcconfigurationvalues(String siteno)
	{
		int site = 0;
		int IP = 1;
		int subnet = 2;
		int gateway = 3;
		System.out.println("assigingelcconfigurationvalues");
		// The scan stops at the first null entry. The comparison is numeric, so a sheet value "7"
		// matches the entry "007", and a non-numeric value on either side throws
		// NumberFormatException out of this method.
		for ( site = 0; site < Morrisons_Siteno.length && Morrisons_Siteno[site] != null; site++)
		{
			System.out.println(site);
			if (Double.parseDouble(Morrisons_Siteno[site]) == Double.parseDouble(siteno))
			{
				break;
			}
		}
		// A site number that is not on the list leaves siteexists false, so nothing is written.
		if (site == Morrisons_Siteno.length || Morrisons_Siteno[site] == null)
		{
			System.out.println("Site Number not found");
			return;
		}
		
		System.out.println("maxelcconfigvalue" + maxelcconfig);
		for ( int e = 1; e <= maxelcconfig; e++)
		{
			System.out.println("e" + e);
			// The "IP" token in the site pattern is replaced by u.s(e+36), so ELC 1 uses u.s(37)
			// and ELC 3 uses u.s(39); subnet and gateway are the same for every ELC of the site.
			Morrisons_ELC[e][IP] = Morrisons_IP[site].replace("IP", u.s(e+36));
			System.out.println("Morrisons_ELC[e][IP],e,IP" + Morrisons_ELC[e][IP] + "," + e);
			Morrisons_ELC[e][subnet] = Morrisons_subnet[site];
			Morrisons_ELC[e][gateway] = Morrisons_defaultgateway[site];
		}
		siteexists = true;
	}
	
	public void XSSForHSSF(String path)
	{
		Boolean XSSF = false;
		if (FilenameUtils.getExtension(path).contains("xlsx")) 
		{
			XSSF = true;
		}
	}

	/**
	 * Opens url in the default browser only where Desktop is supported; a malformed URI or a
	 * failed launch is printed, not thrown.
	 */
	public void openbrowsertourl(String url)
	{
		if(Desktop.isDesktopSupported())
		{
	        try 
	        {
	            Desktop.getDesktop().browse(new URI(url));
	        } 
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	        } 
	        catch (URISyntaxException e) 
	        {
	            e.printStackTrace();
	        }
		}
	}
}
