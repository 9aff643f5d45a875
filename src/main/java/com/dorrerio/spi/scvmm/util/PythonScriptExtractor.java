/*
 * Copies a classpath resource to a new temporary .py file so it can run from disk, marks the file
 * executable and schedules it for deletion when the JVM exits. A missing resource raises a
 * RuntimeException.
 */
package com.dorrerio.spi.scvmm.util;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class PythonScriptExtractor {

    private PythonScriptExtractor() {}

    public static Path extract(String resourcePath) throws Exception {

        InputStream in =
                PythonScriptExtractor.class
                        .getClassLoader()
                        .getResourceAsStream(resourcePath);

        if (in == null) {
            throw new RuntimeException(
                    "Python resource not found in JAR: " + resourcePath);
        }

        Path tempFile;
        try (in) {
            tempFile = Files.createTempFile(
                    "scvmm_executor_",
                    ".py"
            );

            // REPLACE_EXISTING is needed because createTempFile has already created the empty
            // file, and without it the copy would fail.
            Files.copy(
                    in,
                    tempFile,
                    StandardCopyOption.REPLACE_EXISTING
            );
        }

        tempFile.toFile().setExecutable(true);
        tempFile.toFile().deleteOnExit();

        return tempFile;
    }
}
