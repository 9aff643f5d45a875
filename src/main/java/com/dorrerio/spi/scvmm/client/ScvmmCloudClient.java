package com.dorrerio.spi.scvmm.client;

import com.dorrerio.DataSource;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.scvmm.model.ScvmmDataSource;
import com.dorrerio.spi.dto.ConnectionStatus;
import com.dorrerio.spi.dto.DataSourceOpResponse;
import com.dorrerio.spi.scvmm.util.PythonScriptExtractor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ScvmmCloudClient {
    private ScvmmDataSource ds;

    public ScvmmCloudClient(ScvmmDataSource ds) {
        this.ds = ds;
    }
    
    public ScvmmDataSource getScvmmDataSource() {
        return ds;
    }

    /**
     * DELETE returns 200 without contacting the host. Any other operation takes the data source
     * handed in and runs "hostname" remotely as a login probe, and any exception from it becomes a
     * 401 carrying the exception message as detail.
     */
    public DataSourceOpResponse authentication(DataSource dataSource, OperationType op) {
        DataSourceOpResponse resp = new DataSourceOpResponse();
        ConnectionStatus status = new ConnectionStatus();

        if (op == OperationType.DELETE) {
            status.setCode(200);
            status.setMsg("SCVMM connection deleted");
            resp.setConnectionStatus(status);
            return resp;
        }

        try {
            ds = (ScvmmDataSource) dataSource;
            runCommand("hostname");

            status.setCode(200);
            status.setMsg("SCVMM authentication successful");

        } catch (Exception e) {
            status.setCode(401);
            status.setMsg("SCVMM authentication failed");
            status.setDetailedMsg(e.getMessage());
        }

        resp.setConnectionStatus(status);
        return resp;
    }

    /**
     * Arguments go to the executor script by position in the order host, domain, username,
     * command, and the script must read them in that order; the password goes in its environment
     * as SCVMM_PASSWORD, out of the process list. Returns trimmed stdout and throws on timeout or a
     * nonzero exit code.
     */
    public String runCommand(String psCommand) throws Exception {

        // The SCVMM_PYTHON environment variable overrides the interpreter, which is otherwise
        // "python3" looked up on PATH.
        String python= System.getenv().getOrDefault("SCVMM_PYTHON", "python3");
        Path scriptPath = PythonScriptExtractor.extract("com/dorrerio/spi/scvmm/scvmm_executor.py");

        List<String> cmd = new ArrayList<>();
        cmd.add(python);
        cmd.add(scriptPath.toAbsolutePath().toString());

        cmd.add(ds.getHost());
        cmd.add(ds.getDomain());
        cmd.add(ds.getUsername());
        cmd.add(psCommand);

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.environment().put("SCVMM_PASSWORD", ds.getPassword());

        Process process = pb.start();

        FutureTask<String> out = new FutureTask<>(() -> readStream(process.getInputStream()));
        FutureTask<String> err = new FutureTask<>(() -> readStream(process.getErrorStream()));
        new Thread(out).start();
        new Thread(err).start();

        // Both streams are read on their own threads while this wait runs, so neither a full pipe
        // nor a stalled call keeps it from its timeout.
        boolean finished = process.waitFor(60, TimeUnit.SECONDS);

        if (!finished) {
            process.destroyForcibly();
            throw new RuntimeException("Python WinRM execution timed out");
        }

        int exitCode = process.exitValue();
        String stdout = out.get();
        String stderr = err.get();

        // Stderr is echoed to standard output even when the exit code is 0.
        if (stderr != null && !stderr.trim().isEmpty()) {
            System.out.println("=== PYTHON STDERR ===");
            System.out.println(stderr);
            System.out.println("=====================");
        }

        if (exitCode != 0) {
            throw new RuntimeException(
                "Python execution failed with exit code " + exitCode + "\nSTDERR:\n" + stderr
            );
        }

        return stdout.trim();
    }
    
    /**
     * Uses the platform default charset. Every line, including the last, gets a trailing "\n", so
     * an empty stream yields "".
     */
    private String readStream(java.io.InputStream is) throws Exception {
        java.io.BufferedReader br =
            new java.io.BufferedReader(new java.io.InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }
}
