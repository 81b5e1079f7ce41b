package com.brabevia.kmlib.kmprintsdk.entity;

import app.imaging.Logger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A spreadsheet (xls or xlsx) read for printing: the first row of the first sheet gives the
 * columns, every later row one DataRow of cell texts as the sheet shows them.
 */
public class DataTable {
    private final ArrayList<DataColumn> columns = new ArrayList<>();
    private final ArrayList<DataRow> rows = new ArrayList<>();

    /**
     * Loads the file; false when it cannot be read as a spreadsheet or has no header row.
     */
    public boolean setDatasource(String path) {
        // Cleared first so a failed load leaves no rows of the previous file.
        columns.clear();
        rows.clear();
        // Opened read-only with no password, so the file is not changed. try-with-resources closes
        // the workbook on every path.
        try (Workbook workbook = WorkbookFactory.create(new File(path), null, true)) {
            Sheet sheet = workbook.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            // The header is the first stored row, which is not row 0 when the top rows are empty.
            Row header = sheet.getRow(sheet.getFirstRowNum());
            if (header == null) {
                return false;
            }
            // getLastCellNum is one past the last cell, so it equals the column count. A row
            // without cells gives -1 and no columns. Missing header cells give empty names.
            for (int c = 0; c < header.getLastCellNum(); c++) {
                columns.add(new DataColumn(formatter.formatCellValue(header.getCell(c))));
            }
            for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                // Rows with nothing stored are skipped, so list positions can differ from sheet
                // row numbers.
                if (row == null) {
                    continue;
                }
                DataRow dataRow = new DataRow();
                // Only as wide as the header: cells right of the last header cell are dropped, and
                // missing cells give empty text.
                for (int c = 0; c < columns.size(); c++) {
                    Cell cell = row.getCell(c);
                    dataRow.put(c, formatter.formatCellValue(cell));
                }
                rows.add(dataRow);
            }
            return true;
        } catch (Exception | LinkageError e) {
            Logger.logPlain("读取表格失败:" + path + "," + e);
            columns.clear();
            rows.clear();
            return false;
        }
    }

    public List<DataColumn> getColumns() {
        return columns;
    }

    public List<DataRow> getdata() {
        return rows;
    }

    public int getColumnCount() {
        return columns.size();
    }
}
