/*
 * Base for local database reads: a subclass supplies the query and its data-type label, and
 * resultDataFromDBManager wraps the raw string in a ResultParameter, treating an empty conversion
 * as a failure.
 */
package com.obvovan.diagnosis.gt.dev.dbclient;

import com.support.brother.sqlite.analysis.JsonUtil;

import java.io.IOException;

public abstract class DBConnectionUtil implements ConnectionUtilInterface<Void> {

    private static final String STR_EMPTY = "";
    protected static final String EMPTY_DB_RESULT = "[]";

    public abstract String readDataFromDBManager();

    @Override
    public ResultParameter outputResult(Void value, String dataType) {
        // Both arguments are ignored, and the label comes from getDataType.
        return resultDataFromDBManager();
    }

    public ResultParameter resultDataFromDBManager(){
        String rawResultData = readDataFromDBManager();
        String dataType = getDataType();
        String jsonData = JsonUtil.changeToJsonStringData(rawResultData, dataType);
        // Example: a query whose conversion gives "[]" yields an IOException result, while on
        // success the raw string is stored rather than jsonData.
        if(STR_EMPTY.equals(jsonData)||
                EMPTY_DB_RESULT.equals(jsonData)){
            return ResultParameter.createResultParameterFromDB(null,
                    new IOException("No data result!"), dataType);
        }
        return ResultParameter.createResultParameterFromDB(rawResultData, null, dataType);
    }

    public abstract String getDataType();

}
