/*
 * Immutable pair of the column list and row list of one imported table. It keeps the very lists it
 * is given, so later changes to them by either side show through.
 */
package com.android.labelprintsdk.mode;

import com.brabevia.kmlib.kmprintsdk.entity.DataColumn;
import com.brabevia.kmlib.kmprintsdk.entity.DataRow;

import java.util.ArrayList;

/**
 * An imported table, sent from TableImportActivity to the table-import tab through EventBus.
 */
public class TableData {
    private final ArrayList<DataColumn> columns;
    private final ArrayList<DataRow> tableDataList;

    public TableData(ArrayList<DataColumn> columns, ArrayList<DataRow> tableDataList) {
        this.columns = columns;
        this.tableDataList = tableDataList;
    }

    public ArrayList<DataColumn> getColumns() {
        return columns;
    }

    public ArrayList<DataRow> getTableDataList() {
        return tableDataList;
    }
}
