import java.util.ArrayList;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Small static helpers that Main calls for number text and for reading sheet columns.
 */
public class u
{
	/**
	 * One formatter serves every getcol call; it gives the cell's text as displayed, so a number
	 * cell holding 1 reads "1".
	 */
	static DataFormatter formatter = new DataFormatter();

	public static String s(int number)
	{
		return String.valueOf(number);
	}

	/**
	 * Throws NumberFormatException on text that is no whole number, "" and null included; Main's
	 * try/catch blocks rely on that to skip rows.
	 */
	public static int i(String text)
	{
		return Integer.parseInt(text);
	}

	/**
	 * The text of column col as Excel shows it, one entry per row from row index start to the
	 * sheet's last row, with "" for a missing row or cell.
	 */
	public static ArrayList<String> getcol(Sheet sheet, int col, int start)
	{
		ArrayList<String> column = new ArrayList<String>();
		// getLastRowNum is the zero-based index of the last row; a start past it yields an empty
		// list.
		for (int r = start; r <= sheet.getLastRowNum(); r++)
		{
			Row row = sheet.getRow(r);
			Cell cell = (row == null) ? null : row.getCell(col);
			column.add(formatter.formatCellValue(cell));
		}
		return column;
	}

	public static boolean containscaseinsensitive(String word, String text)
	{
		// Both arguments must be non-null; lowercasing uses the default locale.
		return text.toLowerCase().contains(word.toLowerCase());
	}
}
