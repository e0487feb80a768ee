/*
 * Drives Main's form first by dropping files onto its text fields, then through its browse
 * buttons, and checks the paths, store number and name convention taken from the metering list's
 * file name. The second test also expects creating config files to write one named with that
 * convention into the output folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PickTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Drops the file onto the field through the field's own DropTarget. */
	static void drop(JTextField field, File file)
	{
		Transferable files = new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor)
			{
				// Returned for any flavor asked, since the file list is the only flavor offered
				// and its data is a List of File.
				return List.of(file);
			}
		};
		// Overriding getTransferable hands the fake file list to the drop listener on the field's
		// DropTarget; copy is offered as both the drop and the source action.
		field.getDropTarget().drop(new DropTargetDropEvent(field.getDropTarget().getDropTargetContext(),
			new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
		{
			public Transferable getTransferable()
			{
				return files;
			}
		});
	}

	@Test(timeout = 30000)
	public void droppingTheMeteringListAndTheOutputFolderFillsTheForm() throws Exception
	{
		Main main = new Main();
		main.createContentPane();
		// Only the name matters here, since the file stays empty: from "002 York-Store.xlsx" the
		// form is expected to show 002 and set 002_York_Store.
		File list = folder.newFile("002 York-Store.xlsx");
		File output = folder.newFolder("out");
		drop(main.meteringlistTextField, list);
		drop(main.configdirectoryTextField, output);
		assertEquals(list.getAbsolutePath(), main.meteringlistTextField.getText());
		assertEquals("002", main.storenumberTextField.getText());
		assertEquals("002_York_Store", main.storenumberandnameconvention);
		assertEquals(output.getAbsolutePath(), main.configdirectoryTextField.getText());
	}

	@Test(timeout = 30000)
	public void browsingForTheMeteringListNamesTheFilesAfterIt() throws Exception
	{
		Main main = new Main();
		main.createContentPane();
		// Overriding showOpenDialog to return APPROVE_OPTION skips the modal dialog, so each
		// button click meets the file set on the chooser just before it.
		main.fc = new JFileChooser()
		{
			public int showOpenDialog(Component parent)
			{
				return APPROVE_OPTION;
			}
		};
		File list = CreateConfigFilesTest.meteringlist(folder.newFile("002 York-Store.xlsx"));
		File output = folder.newFolder("out");
		main.fc.setSelectedFile(list);
		main.meteringlistButton.doClick();
		main.fc.setSelectedFile(output);
		main.configdirectoryButton.doClick();
		assertEquals(list.getAbsolutePath(), main.meteringlistTextField.getText());
		assertEquals("002", main.storenumberTextField.getText());
		assertEquals("002_York_Store", main.storenumberandnameconvention);
		assertEquals(output.getAbsolutePath(), main.configdirectoryTextField.getText());

		main.createconfigfilesButton.doClick();
		assertTrue(new File(output, "002_York_Store_ELC1.XJS").exists());
	}
}
