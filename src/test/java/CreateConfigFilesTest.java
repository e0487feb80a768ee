import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Presses Create Config Files on a metering list made here. A test that breaks may open an error
 * dialog, which blocks until the timeout fails it.
 */
public class CreateConfigFilesTest
{
	/**
	 * Each test gets a fresh folder, deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Headers at row index 4, data from row index 5; null leaves a cell out. */
	static void rows(Sheet sheet, Object[][] rows)
	{
		for (int r = 0; r < rows.length; r++)
		{
			Row row = sheet.createRow(r + 4);
			for (int c = 0; c < rows[r].length; c++)
			{
				if (rows[r][c] instanceof String)
				{
					row.createCell(c).setCellValue((String) rows[r][c]);
				}
				else if (rows[r][c] != null)
				{
					// Any value that is not a String or null must be an Integer, or the cast
					// throws.
					row.createCell(c).setCellValue((Integer) rows[r][c]);
				}
			}
		}
	}

	/** A metering list whose columns stand away from Main's default columns. */
	static File meteringlist(File file) throws Exception
	{
		try (XSSFWorkbook workbook = new XSSFWorkbook())
		{
			// An extra first sheet, so Metering and Temperature are not at sheet index 0.
			workbook.createSheet("Cover");
			// The last row has only a Notes cell; the test's count of four files shows no file
			// comes from a row without an ELC.
			rows(workbook.createSheet("Metering"), new Object[][] {
				{"Item", "Description", "Panel", null, "ELC No", null, "Load Name", null, null, "Modbus Address", null, "Notes"},
				{1, "ovens", "P1", null, 1, null, "Bakery Ovens", null, null, 1, null, "n/a"},
				{2, "fridges", "P1", null, 1, null, "Chillers", null, null, 2, null, "n/a"},
				{3, "lights", "P2", null, 2, null, "Lighting", null, null, 1, null, "n/a"},
				{4, "tills", "P3", null, 4, null, "Tills", null, null, 1, null, "n/a"},
				{5, "signs", "P3", null, 4, null, "Signs", null, null, 2, null, "n/a"},
				{null, null, null, null, null, null, null, null, null, null, null, "a row with no ELC"}});
			rows(workbook.createSheet("Temperature"), new Object[][] {
				{"Zone on map", "ELC", "Zone Name", "Analog Input", "Notes", "Notes"},
				{1, 1, "Freezer Aisle", 0, "x", "x"},
				{2, 1, "Dairy Aisle", 1, "x", "x"},
				{1, "3\u00A0", "Produce", 0, "x", "x"}});
			try (FileOutputStream out = new FileOutputStream(file))
			{
				workbook.write(out);
			}
		}
		return file;
	}

	Main form(String storenumber, File output) throws Exception
	{
		Main main = new Main();
		main.createContentPane();
		main.meteringlistTextField.setText(meteringlist(new File(folder.getRoot(), "002 York.xlsx")).getAbsolutePath());
		main.configdirectoryTextField.setText(output.getAbsolutePath());
		main.storenumberTextField.setText(storenumber);
		// Set directly, so the output names here do not depend on the metering list's file name.
		main.storenumberandnameconvention = "002_York";
		return main;
	}

	static String read(File output, int elc) throws Exception
	{
		return Files.readString(new File(output, "002_York_ELC" + elc + ".XJS").toPath());
	}

	@Test(timeout = 30000)
	public void writesOneFilePerElcFromTheMeteringListAndTheSiteList() throws Exception
	{
		File output = folder.newFolder("out");
		Main main = form("002", output);
		main.createconfigfilesButton.doClick();
		// A second click must overwrite the files, not add more; the count at the end stays four.
		main.createconfigfilesButton.doClick();

		// The expected text ends with a line separator, since the join ends on "".
		assertEquals(String.join(System.lineSeparator(),
			"{",
			"  \"network\": {",
			"    \"ip\": \"198.51.100.37\",",
			"    \"subnet\": \"255.255.255.0\",",
			"    \"gateway\": \"198.51.100.254\"",
			"  },",
			"  \"sams\": [",
			"    {",
			"      \"name\": \"Bakery Ovens\",",
			"      \"address\": 1",
			"    },",
			"    {",
			"      \"name\": \"Chillers\",",
			"      \"address\": 2",
			"    }",
			"  ],",
			"  \"temperatureEnabled\": true,",
			"  \"temperatureZones\": [",
			"    {\"input\": 0},",
			"    {\"input\": 1}",
			"  ],",
			"  \"modbus\": [",
			"    {\"address\": 1, \"path\": 0},",
			"    {\"address\": 2, \"path\": 1},",
			"    {\"address\": 3, \"path\": \"temperature\"},",
			"    {\"path\": \"end\"}",
			"  ]",
			"}", ""), read(output, 1));

		String elc2 = read(output, 2);
		assertTrue(elc2.contains("\"ip\": \"198.51.100.38\""));
		assertTrue(elc2.contains("\"name\": \"Lighting\",\n      \"address\": 1\n    }\n  ],".replace("\n", System.lineSeparator())));
		assertTrue(elc2.contains("\"temperatureEnabled\": false,"));
		assertFalse(elc2.contains("temperatureZones"));
		assertFalse(elc2.contains("temperature\""));

		String elc3 = read(output, 3);
		assertTrue(elc3.contains("\"ip\": \"198.51.100.39\""));
		assertTrue(elc3.contains("\"sams\": [\n  ],\n  \"temperatureEnabled\": true,".replace("\n", System.lineSeparator())));
		assertTrue(elc3.contains("\"modbus\": [\n    {\"address\": 1, \"path\": \"temperature\"},".replace("\n", System.lineSeparator())));
		assertTrue(read(output, 4).contains("\"name\": \"Signs\","));
		// ELC1, 2 and 4 come from the metering rows and ELC3 only from the temperature sheet.
		assertEquals(4, output.list().length);
	}

	@Test(timeout = 30000)
	public void aStoreNumberThatIsNotThreeCharactersWritesNothing() throws Exception
	{
		// A run with a valid store number comes first, in its own folder; only the store number
		// differs in the run checked below.
		form("002", folder.newFolder("first")).createconfigfilesButton.doClick();
		File output = folder.newFolder("out");
		form("02", output).createconfigfilesButton.doClick();
		assertEquals(0, output.list().length);
	}
}
