package com.dorrerio.aws.model;

import com.dorrerio.cds.model.DataSourceCredentialFile;

public class AwsCredentialFile extends DataSourceCredentialFile {

    public String getProfileName() {
        // Profile name is built from the file name and path
        String path = getFilePath();
        String name = getFileName();
        // Joins name and path with "_", e.g. "creds" and "/x" give "creds_/x".
        return name + "_" + path;
    }
}
