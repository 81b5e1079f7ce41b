/*
 * Writes a two-column spreadsheet with Apache POI, loads it into DataTable and checks that the
 * header becomes the columns and the next row the data. It then sends both lists through a
 * parcelled Intent, as the import screen would receive them. A missing file must make
 * setDatasource return false and leave no columns, even on a table that already held two.
 */
package com.brabevia.kmlib.kmprintsdk.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTableTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void spreadsheetRowsReachTheImportScreen() throws Exception {
        File file = new File(dir.getRoot(), "goods.xlsx");
        try (Workbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = wb.createSheet();
            Row head = sheet.createRow(0);
            head.createCell(0).setCellValue("Name");
            head.createCell(1).setCellValue("Code");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("Tea");
            row.createCell(1).setCellValue(6901234);
            wb.write(out);
        }
        DataTable table = new DataTable();
        assertTrue(table.setDatasource(file.getPath()));
        assertEquals(2, table.getColumnCount());
        assertEquals("Code", table.getColumns().get(1).title);
        // The numeric cell 6901234 must come back as the text 6901234 with no decimal part, and
        // data row 0 is the first row under the header.
        assertEquals("6901234", table.getdata().get(0).get(1));

        // the import screen receives both lists through an Intent
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("columns", (ArrayList<DataColumn>) table.getColumns());
        intent.putParcelableArrayListExtra("tableDataList", (ArrayList<DataRow>) table.getdata());
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began; without this, createFromParcel
        // would read from the end of the written bytes.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Without this class loader, the extras could not rebuild the DataRow and DataColumn
        // objects when they are first read.
        received.setExtrasClassLoader(DataRow.class.getClassLoader());
        ArrayList<DataRow> rows = received.getParcelableArrayListExtra("tableDataList");
        ArrayList<DataColumn> columns = received.getParcelableArrayListExtra("columns");
        assertEquals("Tea", rows.get(0).get(0));
        assertEquals("Name", columns.get(0).title);

        assertFalse(table.setDatasource(new File(dir.getRoot(), "missing.xls").getPath()));
        assertEquals(0, table.getColumnCount());
    }
}
