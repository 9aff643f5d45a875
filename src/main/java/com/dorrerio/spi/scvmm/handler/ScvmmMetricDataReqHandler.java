/*
 * Builds, but never runs, the PowerShell text that ScvmmCloudClient.runCommand sends to the SCVMM
 * host. Each script loads the VirtualMachineManager module and selects objects of one resource
 * kind, either all of them or one matched by ID GUID. It keeps only resource_id, the requested
 * metric property and a UTC timestamp, then ends in ConvertTo-Json, giving the keys
 * ScvmmMetricDataResHandler reads. Caller-supplied values are escaped before being spliced into
 * quoted PowerShell strings.
 */
package com.dorrerio.spi.scvmm.handler;

import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.data.GraphContext;

public class ScvmmMetricDataReqHandler {

    /**
     * Lists each VM host as its Name plus its HostGroup path. With a single host, ConvertTo-Json
     * emits one object rather than an array, which ScvmmMetricHierarchyResHandler wraps.
     */
    public static String createHierarchyScript() {
        return "Import-Module VirtualMachineManager; "
                + "Get-SCVMHost "
                + "| Select-Object "
                + "@{Name='Name';Expression={$_.Name}}, "
                + "@{Name='HostGroup';Expression={$_.HostGroup.Path}} "
                + "| ConvertTo-Json -Depth 5";
    }
    
    /**
     * Takes the metric name from the graph context's measure. The id and type checks run first, so
     * bad arguments fail with IllegalArgumentException before gctx is read.
     */
    public static String createMetricScript(GraphContext gctx, Duration duration,
            String resourceType, String resourceId) {

        if (resourceId == null || resourceId.isEmpty()) {
            throw new IllegalArgumentException("ResourceId cannot be null for SCVMM metric fetch");
        }

        if (resourceType == null || resourceType.isEmpty()) {
            throw new IllegalArgumentException("ResourceType cannot be null for SCVMM metric fetch");
        }

        String metricName = gctx.getMeasure().getMetric();
        return buildMetricScript(metricName, resourceType, resourceId);
    }

    public static String createMetricScript(String metricName,
            String resourceType, String resourceId) {

        if (resourceId == null || resourceId.isEmpty()) {
            throw new IllegalArgumentException("ResourceId cannot be null for SCVMM metric fetch");
        }

        if (resourceType == null || resourceType.isEmpty()) {
            throw new IllegalArgumentException("ResourceType cannot be null for SCVMM metric fetch");
        }

        return buildMetricScript(metricName, resourceType, resourceId);
    }

    private static String buildMetricScript(String metricName,
            String resourceType, String resourceId) {

        // Both public overloads reach this method, and only this method checks the metric name; an
        // empty string counts as missing, the same as null.
        if (metricName == null || metricName.isEmpty()) {
            throw new IllegalArgumentException("Metric name cannot be null");
        }

        if (resourceType == null || resourceType.isEmpty()) {
            throw new IllegalArgumentException("ResourceType cannot be null");
        }

        if (resourceId == null || resourceId.isEmpty()) {
            throw new IllegalArgumentException("ResourceId cannot be null for SCVMM metric fetch");
        }

        StringBuilder script = new StringBuilder();

        script.append("Import-Module VirtualMachineManager; ");

        // Resource Fetch Logic
       
        switch (resourceType) {

            // resourceType must match one of these three upper-case names exactly. Java's string
            // switch is case-sensitive, so "instance" falls to default.
            case "INSTANCE":
                // For resourceId abc this appends Get-SCVirtualMachine | Where-Object { $_.ID.Guid
                // -eq "abc" }, keeping only the VM whose GUID string equals the id.
                script.append("Get-SCVirtualMachine ")
                		.append("| Where-Object { $_.ID.Guid -eq \"")
                        .append(escapePowerShell(resourceId))
                        .append("\" } ");
                break;

            case "VOLUME":
                script.append("Get-SCVirtualDiskDrive ")
                        .append("| Where-Object { $_.ID.Guid -eq \"")
                        .append(escapePowerShell(resourceId))
                        .append("\" } ");
                break;

            case "IPADDRESS":
                script.append("Get-SCVirtualNetworkAdapter ")
                        .append("| Where-Object { $_.ID.Guid -eq \"")
                        .append(escapePowerShell(resourceId))
                        .append("\" } ");
                break;

            default:
                throw new IllegalArgumentException(
                        "Unsupported resourceType: " + resourceType);
        }

        // Only Required Fields
        script.append("| Select-Object ")
                .append("@{Name='resource_id';Expression={$_.ID.Guid}}, ")
                .append("@{Name='").append(escapePowerShellSingleQuoted(metricName))
                .append("';Expression={$_.'").append(escapePowerShellSingleQuoted(metricName)).append("'}}, ")
                .append("@{Name='Timestamp';Expression={(Get-Date).ToUniversalTime().ToString('o')}} ")
                .append("| ConvertTo-Json -Depth 3");

        // With metric CPU and type INSTANCE, the script ends in Select-Object
        // @{Name='resource_id';...}, @{Name='CPU';Expression={$_.'CPU'}}, @{Name='Timestamp';...}
        // | ConvertTo-Json -Depth 3. The metric name is therefore both the JSON key and the
        // property read off each object.
        return script.toString();
    }

    // Escapes a value for use inside a double-quoted PowerShell string
    private static String escapePowerShell(String value) {
        // The backtick is replaced first so that the backticks added for quotes and $ are not
        // doubled again: a"b$c becomes a`"b`$c. Curly double quotes get the same treatment because
        // PowerShell accepts them as string delimiters. Escaping $ stops variable expansion inside
        // the string.
        return value.replace("`", "``")
                .replace("\"", "`\"")
                .replace("\u201C", "`\u201C")
                .replace("\u201D", "`\u201D")
                .replace("\u201E", "`\u201E")
                .replace("$", "`$");
    }

    // Escapes a value for use inside a single-quoted PowerShell string
    private static String escapePowerShellSingleQuoted(String value) {
        // Inside single quotes, PowerShell's only escape is doubling the quote, and it also treats
        // the curly single-quote variants as quotes, so each of them is doubled: O'Brien becomes
        // O''Brien. Backticks and $ are left alone because single-quoted strings are not expanded.
        return value.replace("'", "''")
                .replace("\u2018", "\u2018\u2018")
                .replace("\u2019", "\u2019\u2019")
                .replace("\u201A", "\u201A\u201A")
                .replace("\u201B", "\u201B\u201B");
    }

    /**
     * Produces the same output shape as buildMetricScript but with no Where-Object filter, so one
     * row comes back for every object of that kind. There is no resource id here to validate.
     */
    public static String createBulkMetricScript(String metricName, String resourceType) {

        if (metricName == null || metricName.isEmpty())
            throw new IllegalArgumentException("Metric name cannot be null");

        if (resourceType == null || resourceType.isEmpty())
            throw new IllegalArgumentException("ResourceType cannot be null");

        StringBuilder script = new StringBuilder();

        script.append("Import-Module VirtualMachineManager; ");

        switch (resourceType) {

            case "INSTANCE":
                script.append("Get-SCVirtualMachine ");
                break;

            case "VOLUME":
                script.append("Get-SCVirtualDiskDrive ");
                break;

            case "IPADDRESS":
                script.append("Get-SCVirtualNetworkAdapter ");
                break;

            default:
                throw new IllegalArgumentException("Unsupported resourceType: " + resourceType);
        }

        script.append("| Select-Object ")
                .append("@{Name='resource_id';Expression={$_.ID.Guid}}, ")
                .append("@{Name='").append(escapePowerShellSingleQuoted(metricName)).append("';Expression={$_.'").append(escapePowerShellSingleQuoted(metricName)).append("'}}, ")
                .append("@{Name='Timestamp';Expression={(Get-Date).ToUniversalTime().ToString('o')}} ")
                .append("| ConvertTo-Json -Depth 3");

        return script.toString();
    }
}
