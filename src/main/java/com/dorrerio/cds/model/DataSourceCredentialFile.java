package com.dorrerio.cds.model;

import lombok.Data;

/**
 * A credential file uploaded for a data source: its name and where it was placed.
 */
@Data
public class DataSourceCredentialFile {
    private String fileName;
    private String filePath;
}
