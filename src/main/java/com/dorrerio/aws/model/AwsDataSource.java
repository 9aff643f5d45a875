/*
 * Holds the settings of an AWS data source and turns them into an SDK credentials provider. Lombok
 * generates the accessors, both constructors, toString and an equality that ignores superclass
 * fields. Callers fill the fields through setters or the all-args constructor, whose parameter
 * order follows the field declaration order, then call getCredentialProvider with a region name.
 */
package com.dorrerio.aws.model;

import com.dorrerio.DataSource;
import com.dorrerio.common.constant.DataSourceType;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.auth.credentials.ProfileCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.profiles.ProfileFile;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.auth.StsAssumeRoleCredentialsProvider;
import software.amazon.awssdk.services.sts.model.AssumeRoleRequest;

@Data
@ToString
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
public class AwsDataSource extends DataSource {

    private String assumeRoleARN;

    private String selectAuthMechanismOpt;

    private String externalID;

    private String endpoint;

    private AwsKey awsKey;

    private String accountId;

    private AwsDataSourceProxy proxy;

    /**
     * Starts as an empty list for the no-args constructor; the all-args constructor and the setter
     * replace it with whatever is passed, including null.
     */
    private List<String> regions = new ArrayList<>();
    
    private String namespaceofCustomMetrics;

    private AwsCredentialFile credentialFile;

    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.AWS;
    }

    @Override
    public String getProvider() {
        return null;
    }

    @Override
    public String getNamespace() {
        return null;
    }

    /**
     * Picks the first configured mechanism in this order: static keys, assumed role, the default
     * profile of the credential file at its configured path, then the SDK default chain. The
     * region is used only for the STS client.
     */
    public AwsCredentialsProvider getCredentialProvider(String region) {
        // Both keys must be non-null, but empty strings pass this check and win over every other
        // mechanism.
        if (awsKey != null && awsKey.getAccessKey() != null && awsKey.getSecretKey() != null) {
            AwsBasicCredentials credentials =
                    AwsBasicCredentials.create(awsKey.getAccessKey(), awsKey.getSecretKey());
            return StaticCredentialsProvider.create(credentials);
        }

        // An empty ARN falls through to the credential file or the default chain, the same as a
        // null one.
        if (assumeRoleARN != null && !assumeRoleARN.isEmpty()) {
            DefaultCredentialsProvider.create();
            // The region name, such as "us-east-1", places only the STS calls; the returned
            // credentials are not tied to it.
            Region stsRegion = Region.of(region);
            // No credentials provider is set on this client, so the SDK resolves its own
            // credentials through the default chain.
            StsClient stsClient = StsClient.builder().region(stsRegion).build();

            AssumeRoleRequest assumeRoleRequest = AssumeRoleRequest.builder().roleArn(assumeRoleARN)
                    .roleSessionName("DorrerioMonitoringSession")
                    .externalId(externalID).build();
            // The provider calls AssumeRole again with this request when the temporary credentials
            // near expiry, so it keeps using the STS client.
            return StsAssumeRoleCredentialsProvider.builder().stsClient(stsClient)
                    .refreshRequest(assumeRoleRequest).build();
        }


        // Only the path is read here; the file is parsed as a credentials file, not a config file.
        if (credentialFile != null && credentialFile.getFilePath() != null) {
            return ProfileCredentialsProvider.builder().profileFile(ProfileFile.builder()
                    .content(Paths.get(credentialFile.getFilePath())).type(ProfileFile.Type.CREDENTIALS).build())
                    .build();
        }
        // Reached when no keys, no role ARN and no file path are set.
        return DefaultCredentialsProvider.create();
    }
}
