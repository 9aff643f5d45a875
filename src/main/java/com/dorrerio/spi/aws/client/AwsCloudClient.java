/*
 * Lazily builds and caches AWS service clients, one per service and region, all signed with the
 * static access and secret key held by the current AwsDataSource. Each public getter looks up its
 * region in a ConcurrentHashMap and, on a miss, calls a private builder that applies those keys
 * and a shared timeout and retry configuration. CloudWatch alone uses the v2 async SDK with a v2
 * credentials provider. authentication swaps in a new data source and can load keys from a
 * properties file. Then, depending on the operation type, it clears the CloudWatch cache, probes
 * each configured region with listMetrics, or both, and reports the outcome as a ConnectionStatus
 * inside a DataSourceOpResponse.
 */
package com.dorrerio.spi.aws.client;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.apigateway.AmazonApiGateway;
import com.amazonaws.services.apigateway.AmazonApiGatewayClientBuilder;
import com.amazonaws.services.athena.AmazonAthena;
import com.amazonaws.services.athena.AmazonAthenaClientBuilder;
import com.amazonaws.services.cloudformation.AmazonCloudFormation;
import com.amazonaws.services.cloudformation.AmazonCloudFormationClientBuilder;
import com.amazonaws.services.cloudfront.AmazonCloudFront;
import com.amazonaws.services.cloudfront.AmazonCloudFrontClientBuilder;
import com.amazonaws.services.codebuild.AWSCodeBuild;
import com.amazonaws.services.codebuild.AWSCodeBuildClientBuilder;
import com.amazonaws.services.codepipeline.AWSCodePipeline;
import com.amazonaws.services.codepipeline.AWSCodePipelineClientBuilder;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ecr.AmazonECR;
import com.amazonaws.services.ecr.AmazonECRClientBuilder;
import com.amazonaws.services.ecs.AmazonECS;
import com.amazonaws.services.ecs.AmazonECSClientBuilder;
import com.amazonaws.services.eks.AmazonEKS;
import com.amazonaws.services.eks.AmazonEKSClientBuilder;
import com.amazonaws.services.elasticache.AmazonElastiCache;
import com.amazonaws.services.elasticache.AmazonElastiCacheClientBuilder;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClientBuilder;
import com.amazonaws.services.elasticloadbalancing.AmazonElasticLoadBalancing;
import com.amazonaws.services.elasticloadbalancing.AmazonElasticLoadBalancingClientBuilder;
import com.amazonaws.services.glue.AWSGlue;
import com.amazonaws.services.glue.AWSGlueClientBuilder;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagement;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClientBuilder;
import com.amazonaws.services.kinesis.AmazonKinesis;
import com.amazonaws.services.kinesis.AmazonKinesisClientBuilder;
import com.amazonaws.services.lambda.AWSLambda;
import com.amazonaws.services.lambda.AWSLambdaClientBuilder;
import com.amazonaws.services.rds.AmazonRDS;
import com.amazonaws.services.rds.AmazonRDSClientBuilder;
import com.amazonaws.services.redshift.AmazonRedshift;
import com.amazonaws.services.redshift.AmazonRedshiftClientBuilder;
import com.amazonaws.services.route53.AmazonRoute53;
import com.amazonaws.services.route53.AmazonRoute53ClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.securitytoken.AWSSecurityTokenService;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClientBuilder;
import com.amazonaws.services.securitytoken.model.GetCallerIdentityRequest;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClientBuilder;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.amazonaws.services.stepfunctions.AWSStepFunctions;
import com.amazonaws.services.stepfunctions.AWSStepFunctionsClientBuilder;
import com.amazonaws.services.workspaces.AmazonWorkspaces;
import com.amazonaws.services.workspaces.AmazonWorkspacesClientBuilder;
import com.dorrerio.DataSource;
import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.aws.model.AwsKey;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.common.util.CommonUtil;
import com.dorrerio.spi.dto.ConnectionStatus;
import com.dorrerio.spi.dto.DataSourceOpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.awscore.exception.AwsServiceException;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.cloudwatch.CloudWatchAsyncClient;
import software.amazon.awssdk.services.cloudwatch.model.ListMetricsResponse;

/**
 * Abstract base: subclasses pass their AwsDataSource to the protected constructor and share these
 * caches across all callers of one instance.
 */
@SuppressWarnings("deprecation")
public abstract class AwsCloudClient 
{
	private static Logger logger = LogManager.getLogger(AwsCloudClient.class);

	/**
	 * Source of the keys every builder reads, and of the regions and cost-management settings used
	 * by the probe; authentication replaces it wholesale, so clients built afterwards use the new
	 * keys.
	 */
	private AwsDataSource awsDataSource;
	/**
	 * Every cache below maps a region name to a client created on first request by
	 * computeIfAbsent, so concurrent first calls for one region build at most one stored client.
	 * Later calls reuse that client even if the keys have changed since, and only the CloudWatch
	 * cache is ever emptied by this class.
	 */
	private Map<String, AmazonEC2> amazonEC2 = new ConcurrentHashMap<>();
	private Map<String, AmazonS3> amazonS3 = new ConcurrentHashMap<>();
	private Map<String, AWSSecurityTokenService> amazonSTS = new ConcurrentHashMap<>();
	/**
	 * Holds the v2 async clients; CREATE, UPDATE and DELETE authentication clear it, the probe
	 * trims it to regions that answered listMetrics, and its emptiness decides between the 201 and
	 * 401 outcomes.
	 */
	private Map<String, CloudWatchAsyncClient> cloudWatch = new ConcurrentHashMap<>();
	private final Map<String, AmazonRDS> amazonRDS = new ConcurrentHashMap<>();
	private final Map<String, AmazonElastiCache> amazonElastiCache =  new ConcurrentHashMap<>();
	private final Map<String, AWSLambda> amazonLambda =  new ConcurrentHashMap<>();
	private final Map<String, AmazonRedshift> amazonRedshift =  new ConcurrentHashMap<>();
	private final Map<String, AmazonCloudFront> amazonCloudFront = new ConcurrentHashMap<>();
	private final Map<String, AmazonIdentityManagement> amazonIAM = new ConcurrentHashMap<>();
	private final Map<String, AmazonDynamoDB> amazonDynamoDB = new ConcurrentHashMap<>();
	private final Map<String, AmazonElasticLoadBalancing> amazonELB = new ConcurrentHashMap<>();
	private final Map<String, com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancing> amazonELBV2 = new ConcurrentHashMap<>();
	private final Map<String, AmazonSNS> amazonSNS = new ConcurrentHashMap<>();
	private final Map<String, AmazonSQS> amazonSQS = new ConcurrentHashMap<>();
	private final Map<String, AmazonApiGateway> amazonApiGateway = new ConcurrentHashMap<>();
	private final Map<String, AmazonAthena> amazonAthena = new ConcurrentHashMap<>();
	private final Map<String, AWSElasticBeanstalk> amazonElasticBeanstalk = new ConcurrentHashMap<>();
	private final Map<String, AmazonCloudFormation> amazonCloudFormation = new ConcurrentHashMap<>();
	private final Map<String, AWSCodeBuild> amazonCodeBuild = new ConcurrentHashMap<>();
	private final Map<String, AmazonECR> amazonECR = new ConcurrentHashMap<>();
	private final Map<String, AWSCodePipeline> amazonCodePipeline = new ConcurrentHashMap<>();
	private final Map<String, AmazonWorkspaces> amazonWorkspaces = new ConcurrentHashMap<>();
	private final Map<String, AWSGlue> amazonGlue = new ConcurrentHashMap<>();
	private final Map<String, AWSStepFunctions> amazonStepFunctions = new ConcurrentHashMap<>();
	private final Map<String, AmazonKinesis> amazonKinesis = new ConcurrentHashMap<>();
	private final Map<String, AmazonRoute53> amazonRoute53 = new ConcurrentHashMap<>();
	private final Map<String, AmazonECS> amazonEcs = new ConcurrentHashMap<>();
	private final Map<String, AmazonEKS> amazonEks = new ConcurrentHashMap<>();

	/**
	 * Stores the given data source as is; no client is built until a getter is first called.
	 */
	protected AwsCloudClient(AwsDataSource awsDataSource) 
	{
		this.awsDataSource = awsDataSource;
	}

	/**
	 * Returns the current data source, which authentication may have replaced since construction.
	 */
	public AwsDataSource getAwsDataSource() 
	{
		return awsDataSource;
	}

	/**
	 * The no-argument getters for STS, EC2, CloudWatch, ElastiCache and Lambda use us-east-1 both
	 * as the cache key and as the client region.
	 */
	public AWSSecurityTokenService getSTS() {
		return getSTS(Regions.US_EAST_1.getName());
	}

	public AWSSecurityTokenService getSTS(String region) {
		// The lambda ignores its key argument and passes region, which is the same string, so the
		// cache key always matches the region the client was built for.
		return amazonSTS.computeIfAbsent(region, k -> getSTSClient(region));
	}

	public AmazonEC2 getEC2() {
		return getEC2(Regions.US_EAST_1.getName());
	}

	public AmazonEC2 getEC2(String region)
	{
		return amazonEC2.computeIfAbsent(region, k-> getEC2Client(region));
	}

	/**
	 * RDS and the other getters that take only a region have no default; callers must name the
	 * region themselves.
	 */
	public AmazonRDS getRDS(String region) 
	{
		return  amazonRDS.computeIfAbsent(region, r-> getRDSClient(region));
	}

	/**
	 * Unlike the other no-argument getters, this one keys on the SDK's Regions.DEFAULT_REGION
	 * constant, so getS3() is a separate cache entry from getS3("us-east-1") unless that constant
	 * names that region. The cost-export bucket check uses this client.
	 */
	public AmazonS3 getS3() {
		return getS3(Regions.DEFAULT_REGION.getName());
	}

	public AmazonS3 getS3(String region) 
	{
		return amazonS3.computeIfAbsent(region, k -> getS3Client(region));
	}

	public CloudWatchAsyncClient getCloudWatch() {
		return getCloudWatch(Regions.US_EAST_1.getName());
	}

	public CloudWatchAsyncClient getCloudWatch(String region) 
	{
		return cloudWatch.computeIfAbsent(region, k -> getCloudWatchClient(region));
	}

	/**
	 * Returns the live map itself, not a copy: callers that add or remove entries change what
	 * authentication clears and what its non-empty check counts.
	 */
	public Map<String, CloudWatchAsyncClient> getCloudWatchMap() 
	{
		return cloudWatch;
	}

	public AmazonElastiCache getElastiCache() {
		return getElastiCache(Regions.US_EAST_1.getName());
	}

	public AmazonElastiCache getElastiCache(String region) 
	{
		return amazonElastiCache.computeIfAbsent(region, r -> getElastiCacheClient(region));
	}

	public AmazonElasticLoadBalancing getElasticLoadBalancing(String region) {
		return amazonELB.computeIfAbsent(region, r -> getElasticLoadBalancingClient(region));
	}

	public com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancing getElasticLoadBalancingV2(String region) {
		return amazonELBV2.computeIfAbsent(region, r -> getElasticLoadBalancingV2Client(region));
	}

	public AmazonSNS getSNS(String region) {
		return amazonSNS.computeIfAbsent(region, r -> getSNSClient(region));
	}

	public AmazonSQS getSQS(String region) {
		return amazonSQS.computeIfAbsent(region, r -> getSQSClient(region));
	}

	public AmazonApiGateway getApiGateway(String region) {
		return amazonApiGateway.computeIfAbsent(region, r -> getApiGatewayClient(region));
	}

	public AmazonAthena getAthena(String region) {
		return amazonAthena.computeIfAbsent(region, r -> getAthenaClient(region));
	}

	public AWSElasticBeanstalk getElasticBeanstalk(String region) {
		return amazonElasticBeanstalk.computeIfAbsent(region, r -> getElasticBeanstalkClient(region));
	}

	public AmazonCloudFormation getCloudFormation(String region) {
		return amazonCloudFormation.computeIfAbsent(region, r -> getCloudFormationClient(region));
	}

	public AWSCodeBuild getCodeBuild(String region) {
		return amazonCodeBuild.computeIfAbsent(region, r -> getCodeBuildClient(region));
	}

	public AmazonECR getECR(String region) {
		return amazonECR.computeIfAbsent(region, r -> getECRClient(region));
	}

	public AWSLambda getLambda() 
	{
		return getLambda(Regions.US_EAST_1.getName());
	}

	public AWSLambda getLambda(String region) 
	{
		return amazonLambda.computeIfAbsent(region, r -> getLambdaClient(region));
	}

	public AmazonRedshift getRedshift(String region) 
	{
		return amazonRedshift.computeIfAbsent(region, r -> getRedshiftClient(region));
	}

	public AmazonCloudFront getCloudFront(String region) 
	{
		return amazonCloudFront.computeIfAbsent(region, r -> getCloudFrontClient(region));
	}

	public AmazonIdentityManagement getIAM(String region) {
		return amazonIAM.computeIfAbsent(region, r -> getIAMClient(region));
	}

	public AmazonDynamoDB getDynamoDB(String region) {
		return amazonDynamoDB.computeIfAbsent(region,  r-> getDynamoDBClient(region));
	}

	public AWSCodePipeline getCodePipeline(String region) {
		return amazonCodePipeline.computeIfAbsent(region, r -> getCodePipelineClient(region));
	}

	public AmazonWorkspaces getWorkSpaces(String region) {
		return amazonWorkspaces.computeIfAbsent(region, r -> getWorkSpacesClient(region));
	}

	public AWSGlue getGlue(String region) {
		return amazonGlue.computeIfAbsent(region, r -> getGlueClient(region));
	}

	public AWSStepFunctions getStepFunctions(String region) {
		return amazonStepFunctions.computeIfAbsent(region, r -> getStepFunctionsClient(region));
	}

	public AmazonKinesis getKinesis(String region) {
		return amazonKinesis.computeIfAbsent(region, r -> getKinesisClient(region));
	}

	/**
	 * Cached under the fixed key "global", so each instance holds at most one Route53 client
	 * whatever region callers work in.
	 */
	public AmazonRoute53 getRoute53() {
		return amazonRoute53.computeIfAbsent("global", r -> getRoute53Client());
	}

	public AmazonECS getECS(String region) {
		return amazonEcs.computeIfAbsent(region, r -> getECSClient(region));
	}

	public AmazonEKS getEKS(String region) {
		return amazonEks.computeIfAbsent(region, r -> getEKSClient(region));
	}

	private AWSSecurityTokenService getSTSClient(String region) 
	{
		// Like every v1 builder here, it creates a fresh credentials object and configuration on
		// each build, so the keys read at this moment stay fixed in the cached client.
		return AWSSecurityTokenServiceClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonEC2 getEC2Client(String region) 
	{
		return AmazonEC2ClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}


	private AmazonS3 getS3Client(String region) 
	{
		// enableForceGlobalBucketAccess lets the client reach buckets that live outside the given
		// region instead of failing on the region mismatch.
		return AmazonS3ClientBuilder.standard().withRegion(region).enableForceGlobalBucketAccess()
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonRDS getRDSClient(String region) 
	{
		return AmazonRDSClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	/**
	 * Built with the v2 provider from getAwsCredentialsProvider and no ClientConfiguration, so the
	 * 20-second connect timeout and retry limit set for the v1 clients do not apply here.
	 */
	private CloudWatchAsyncClient getCloudWatchClient(String region) 
	{
		// Initialize CloudWatch async client
		return CloudWatchAsyncClient.builder()
				.region(Region.of(region))
				.credentialsProvider(getAwsCredentialsProvider()).build();
	}

	private AmazonElastiCache getElastiCacheClient(String region)
	{
		return AmazonElastiCacheClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AWSLambda getLambdaClient(String region) 
	{
		return AWSLambdaClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonRedshift getRedshiftClient(String region) 
	{
		return AmazonRedshiftClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonCloudFront getCloudFrontClient(String region) 
	{
		return AmazonCloudFrontClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonIdentityManagement getIAMClient(String region) 
	{
		return AmazonIdentityManagementClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonDynamoDB getDynamoDBClient(String region) 
	{
		return AmazonDynamoDBClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AWSCodePipeline getCodePipelineClient(String region) 
	{
		return AWSCodePipelineClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonWorkspaces getWorkSpacesClient(String region) 
	{
		return AmazonWorkspacesClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AWSGlue getGlueClient(String region) 
	{
		return AWSGlueClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AWSStepFunctions getStepFunctionsClient(String region) 
	{
		return AWSStepFunctionsClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonKinesis getKinesisClient(String region) 
	{
		return AmazonKinesisClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonRoute53 getRoute53Client() 
	{
		// Route53 is a global service, region is not set
		return AmazonRoute53ClientBuilder.standard()
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonElasticLoadBalancing getElasticLoadBalancingClient(String region)
	{
		return AmazonElasticLoadBalancingClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonECS getECSClient(String region) 
	{
		return AmazonECSClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonEKS getEKSClient(String region) 
	{
		return AmazonEKSClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	/**
	 * Fully qualified because the classic load balancer interface imported above shares the simple
	 * name AmazonElasticLoadBalancing; this builds the v2 client for application and network load
	 * balancers.
	 */
	private com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancing getElasticLoadBalancingV2Client(String region) {
		return com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancingClientBuilder.standard()
				.withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonSNS getSNSClient(String region) {
		return AmazonSNSClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonSQS getSQSClient(String region) {
		return AmazonSQSClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonApiGateway getApiGatewayClient(String region) {
		return AmazonApiGatewayClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonAthena getAthenaClient(String region) {
		return AmazonAthenaClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AWSElasticBeanstalk getElasticBeanstalkClient(String region) {
		return AWSElasticBeanstalkClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonCloudFormation getCloudFormationClient(String region) {
		return AmazonCloudFormationClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AWSCodeBuild getCodeBuildClient(String region) {
		return AWSCodeBuildClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	private AmazonECR getECRClient(String region) {
		return AmazonECRClientBuilder.standard().withRegion(region)
				.withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
				.withClientConfiguration(getClientConfiguration()).build();
	}

	/**
	 * Reads the keys on every call, so the current data source must already carry an AwsKey by the
	 * time any v1 client is first requested.
	 */
	private BasicAWSCredentials getBasicAWSCredentials() 
	{
		String accessKeyId = awsDataSource.getAwsKey().getAccessKey();
		String secretAccessKey = awsDataSource.getAwsKey().getSecretKey();

		return new BasicAWSCredentials(accessKeyId, secretAccessKey);
	}

	/**
	 * Public v2 counterpart of getBasicAWSCredentials, used for CloudWatch. It also reads the keys
	 * at call time, so a provider obtained before authentication replaces the data source keeps
	 * the old pair.
	 */
	public AwsCredentialsProvider getAwsCredentialsProvider() 
	{
		String accessKeyId = awsDataSource.getAwsKey().getAccessKey();
		String secretAccessKey = awsDataSource.getAwsKey().getSecretKey();

		// Create a credentials provider using the static credentials
		return StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKeyId, secretAccessKey));
	}

	/**
	 * Builds a new object per call, so no two clients share mutable configuration; these settings
	 * reach only the v1 clients.
	 */
	private ClientConfiguration getClientConfiguration() {
		ClientConfiguration clientConfig = new ClientConfiguration();
		clientConfig.setConnectionTimeout(20000); // 20 seconds connection timeout
		clientConfig.setMaxErrorRetry(3); // Retry up to 3 times
		return clientConfig;
	}

	/**
	 * Replaces the held data source before anything else, so later builders and the probe use its
	 * keys and regions; the cast requires callers to pass an AwsDataSource. The credential-file
	 * branch needs a non-null mechanism option for its equals check.
	 */
	public DataSourceOpResponse authentication(DataSource dataSource, OperationType operationType) 
	{
		awsDataSource = (AwsDataSource) dataSource;
		DataSourceOpResponse response = new DataSourceOpResponse();

		// Handle credential file logic
		if(awsDataSource.getSelectAuthMechanismOpt().equals("credential_file")) 
		{
			// The file must sit directly under the work path's .aws directory; only the uploaded
			// file name varies.
			String filepath = CommonUtil.getWorkPath() + "/.aws/" + awsDataSource.getCredentialFile().getFileName();
			logger.info("filePath : {}, dataSource.getFileName: {}", filepath, awsDataSource.getCredentialFile().getFileName());

			Properties credentials = new Properties();
			try {
				// Both paths are made absolute and normalized before comparing, so dot segments in
				// the file name are resolved first. With work path /w, the name creds gives
				// /w/.aws/creds and passes, while ../creds gives /w/creds and fails startsWith. A
				// name that resolves to the directory itself fails the equals test.
				Path baseDir = Paths.get(CommonUtil.getWorkPath() + "/.aws/").toAbsolutePath().normalize();
				Path credentialPath = new File(filepath).toPath().toAbsolutePath().normalize();
				if (!credentialPath.startsWith(baseDir) || credentialPath.equals(baseDir)) {
					throw new IOException("Credential file must be located inside " + baseDir);
				}
				// try-with-resources closes the stream even when load throws; that exception and
				// the IOException above both land in the catch below.
				try (FileInputStream inputStream = new FileInputStream(credentialPath.toFile())) {
					credentials.load(inputStream);
				}
			} catch (Exception e) 
			{
				// A read failure ends authentication with 401 and its reason; DELETE, which needs no
				// key, goes on.
				logger.error("Error: AWS credentials file not found at /home/.aws: {}", e.getMessage(), e);
				if (operationType != OperationType.DELETE) {
					ConnectionStatus connectionStatus = createUnauthorizedUnknownReasonStatus();
					connectionStatus.setDetailedMsg(e.getMessage());
					response.setConnectionStatus(connectionStatus);
					return response;
				}
			}

			// Properties.load reads key=value lines, so these two names must appear as plain keys.
			// A missing key, or the empty Properties left after a failed read during DELETE,
			// yields null and an AwsKey holding nulls.
			String accessKeyId = credentials.getProperty("aws_access_key_id");
			String secretAccessKey = credentials.getProperty("aws_secret_access_key");
			logger.info("accessKeyId :{}", accessKeyId);

			AwsKey awsKey = new AwsKey();
			awsKey.setAccessKey(accessKeyId);
			awsKey.setSecretKey(secretAccessKey);

			// Overrides any key that arrived with the data source, so file-based credentials apply
			// to every client built from here on.
			awsDataSource.setAwsKey(awsKey);
		}

		// CREATE and UPDATE drop every cached CloudWatch client before probing, so only this
		// call's regions count. NOOP probes without clearing and reuses clients built with earlier
		// keys. DELETE only clears and reports 200, and any other type gets 400 with no client
		// work.
		switch (operationType) 
		{
		case CREATE:
		case UPDATE:
			clearAllCloudWatchClient();
			return createMissingCloudWatchClient(operationType);

		case DELETE:
			clearAllCloudWatchClient();
			response.setConnectionStatus(createCloudClientDeletedStatus());
			return  response;

		case NOOP:
			return createMissingCloudWatchClient(operationType);

		default:
			response.setConnectionStatus(createNotValidOpTypeStatus("please do CREATE/UPDATE/DELETE."));
			return response;
		}
	}


	@SuppressWarnings("deprecation")
	private void clearAllCloudWatchClient() 
	{
		// ConcurrentHashMap's forEach allows removal during traversal. remove(region, client)
		// deletes the entry only if it still maps to this same client, so a client added
		// concurrently for that region stays in place.
		cloudWatch.forEach((region, client) -> {
			if (client != null) 
			{
				try {
					client.close(); // be careful: some SDK clients may throw on close
				} catch ( Exception e ) {
					logger.error("Failed to close CloudWatchAsyncClient for region {}", region, e);
				}
			}
			cloudWatch.remove(region, client); 
		});
	}

	/**
	 * Checks cost-export access first when that is configured, then probes each listed region.
	 * Regions whose probe fails are evicted, so a later getCloudWatch call for them builds a fresh
	 * client.
	 */
	private DataSourceOpResponse createMissingCloudWatchClient(OperationType operationType) 
	{
		DataSourceOpResponse response = new DataSourceOpResponse();
		ConnectionStatus connectionStatus = new ConnectionStatus();

		try 
		{
			// When cost settings are present, a failed STS identity call or S3 bucket lookup
			// throws before any region is probed, and the status then comes from handleException
			// instead of the region checks.
			if( awsDataSource.getAwsCloudCostManagemetConfiguration() != null )
			{
				getSTS().getCallerIdentity(new GetCallerIdentityRequest());
				getS3().getBucketLocation(awsDataSource.getAwsCloudCostManagemetConfiguration().getExportAWSS3BucketName());
			}

			// A null or empty list returns 400 without touching the cache, so after a CREATE or
			// UPDATE clear the map stays empty.
			List<String>regions = awsDataSource.getRegions();
			if( regions == null || regions.isEmpty() )
			{
				connectionStatus = createNotValidOpTypeStatus("please provide alteast one valid region");
				response.setConnectionStatus(connectionStatus);
				return response;
			} 
			else
			{				
				for( int idx = 0; idx < regions.size(); idx++ ) 
				{				
					String region = regions.get(idx);
					// Builds or reuses the cached client, so the entry is already in the map
					// before its probe runs; a failed probe must remove it again.
					CloudWatchAsyncClient cloudWatchAsyncClient = getCloudWatch(region);
					try 
					{
						// One listMetrics call per region serves as the credential and
						// reachability check, and since join blocks until it completes, regions
						// are probed one after another.
						CompletableFuture<ListMetricsResponse> listMetricRes = cloudWatchAsyncClient.listMetrics();
						// join will throw CompletionException wrapping the cause
						listMetricRes.join();
					} 
					catch (CompletionException ce)
					{
						Throwable cause = ce.getCause();
						logger.error("CloudWatch listMetrics failed for region {}: {}", region, cause.getMessage(), cause);
						// The conditional remove evicts only the client probed here; the failure
						// is logged for that region and the loop moves on to the next one.
						cloudWatch.remove(region, cloudWatchAsyncClient);
					} 
					catch (Exception e)
					{
						logger.error("Unexpected error during listMetrics for region {}", region, e);
						cloudWatch.remove(region, cloudWatchAsyncClient);
					}
				}
			}
			
			// Counts every entry in the map, not only this call's regions. For regions [a, b], a
			// failing and b succeeding leaves {b} and gives 201. Under NOOP, clients cached by an
			// earlier call keep the status at 201 even if every region listed now fails.
			if( ! cloudWatch.isEmpty() ) 
			{
				connectionStatus = createAuthenticatedStatus(operationType);
			} 
			else 
			{
				// Handle case where no region has valid credentials
				connectionStatus = createUnauthorizedUnknownReasonStatus();
			}
		} 
		catch (Exception e) 
		{
			// Reached by exceptions outside the per-region catches, such as those from the STS or
			// S3 checks; handleException overwrites the status object's code and messages in
			// place.
			handleException(e, connectionStatus);
		}
		response.setConnectionStatus(connectionStatus);
		return response;
	}

	/**
	 * UPDATE gets the "Updated" wording, while CREATE and NOOP both get "established". Every case
	 * sets 201 for both code fields and puts the data source name into the detailed message.
	 */
	private ConnectionStatus createAuthenticatedStatus(OperationType operationType) 
	{
		ConnectionStatus connectionStatus = new ConnectionStatus();
		logger.info("inside the createAuthenticatedStatus method");
		System.out.println("inside the createAuthenticatedStatus method");
		if (operationType == OperationType.UPDATE)
		{
			connectionStatus.setDetailedMsg("Connection with AWS CloudWatch using the provided name { " + awsDataSource.getName() + " } Authenticated with the Updated Cridentials.");
			connectionStatus.setMsg("AWS connection Updated.");
		} 
		else 
		{
			connectionStatus.setDetailedMsg("Connection with AWS CloudWatch using the provided name { " + awsDataSource.getName() + " } Authenticated.");
			connectionStatus.setMsg("AWS connection established.");
		}
		connectionStatus.setCode(201);
		connectionStatus.setHttpCode(201);
		return connectionStatus;
	}

	/**
	 * Fixed 200 status that DELETE returns once the CloudWatch cache has been cleared.
	 */
	private ConnectionStatus createCloudClientDeletedStatus() {
		ConnectionStatus connectionStatus = new ConnectionStatus();
		logger.info("inside the createCloudClientDeletedStatus method");
		connectionStatus.setDetailedMsg("Connection with AWS CloudWatch is closed.");
		connectionStatus.setCode(200);
		connectionStatus.setMsg("AWS connection Closed.");
		connectionStatus.setHttpCode(200);
		return connectionStatus;
	}

	/**
	 * 400 status whose detail appends the caller's message to "Not a valid Operation, ". It is
	 * used for unsupported operation types and for an empty region list.
	 */
	private ConnectionStatus createNotValidOpTypeStatus(String message) {
		ConnectionStatus connectionStatus = new ConnectionStatus();
		logger.info("inside the createNotValidOpTypeStatus method");
		connectionStatus.setDetailedMsg("Not a valid Operation, " + message);
		connectionStatus.setCode(400);
		connectionStatus.setMsg("Not a valid Operation.");
		connectionStatus.setHttpCode(400);
		return connectionStatus;
	}

	/**
	 * 401 status used when no CloudWatch client survives the probe and when the credential file
	 * cannot be read; in the file case the caller replaces the detailed message with the exception
	 * text.
	 */
	private ConnectionStatus createUnauthorizedUnknownReasonStatus() {
		ConnectionStatus connectionStatus = new ConnectionStatus();
		logger.info("inside the createUnauthorizedUnknownReasonStatus method");
		connectionStatus.setDetailedMsg("Unauthorized access due to unknown reasons.");
		connectionStatus.setCode(401);
		connectionStatus.setMsg("Unauthorized access to AWS resources.");
		connectionStatus.setHttpCode(401);
		return connectionStatus;
	}

	/**
	 * v2 service errors supply both the HTTP status and the AWS error message. Every other
	 * exception falls back to 500 and its own message, including those from the v1 STS and S3
	 * clients, which do not extend AwsServiceException.
	 */
	private void handleException(Exception e, ConnectionStatus connectionStatus) {
		logger.info("Error in making the connection: " + e.getMessage());

		int statusCode = getHttpStatusCode(e);
		String errorMessage = (e instanceof AwsServiceException)
				? ((AwsServiceException) e).awsErrorDetails().errorMessage()
						: e.getMessage();

				connectionStatus.setCode(statusCode);
				connectionStatus.setHttpCode(statusCode);
				connectionStatus.setMsg(errorMessage);
				connectionStatus.setDetailedMsg(errorMessage);
	}

	/**
	 * Takes the status from the service's HTTP response, so a v2 service error answered with 403
	 * yields 403 in both code fields.
	 */
	private int getHttpStatusCode(Exception e) {
		if (e instanceof AwsServiceException) {
			AwsServiceException awsServiceException = (AwsServiceException) e;
			return awsServiceException.awsErrorDetails().sdkHttpResponse().statusCode();
		}
		return 500; // Default to Internal Server Error for unknown exceptions
	}

}
