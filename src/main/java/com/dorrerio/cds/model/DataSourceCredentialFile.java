/*
 * Two-string bean bound by the codehaus Jackson mapper through its Lombok accessors; stored
 * documents with extra keys still bind.
 */
package com.dorrerio.cds.model;

import lombok.Data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A credential file uploaded for a data source: its name and where it was placed. Derived values
 * written with it (AwsCredentialFile's profileName) are skipped when it is read back.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataSourceCredentialFile {
    private String fileName;
    private String filePath;
}
