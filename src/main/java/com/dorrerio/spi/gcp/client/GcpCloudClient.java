/*
 * Keeps one lazily built Cloud Monitoring client per GCP data source and answers data source
 * operations by probing it. authentication is the entry point. CREATE and UPDATE close the current
 * client and swap in the new data source, then probe builds a client through getMetricClient and
 * lists one series header to test access. getMetricClient and closeMetricClient synchronize on
 * this instance, so concurrent callers share a single client until it is closed.
 */
package com.dorrerio.spi.gcp.client;

import com.dorrerio.DataSource;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.gcp.model.GcpDataSource;
import com.dorrerio.spi.dto.ConnectionStatus;
import com.dorrerio.spi.dto.DataSourceOpResponse;
import com.google.api.gax.core.NoCredentialsProvider;
import com.google.api.gax.grpc.InstantiatingGrpcChannelProvider;
import com.google.api.gax.rpc.ApiException;
import com.google.cloud.monitoring.v3.MetricServiceClient;
import com.google.cloud.monitoring.v3.MetricServiceSettings;
import com.google.monitoring.v3.ListTimeSeriesRequest;
import com.google.monitoring.v3.ProjectName;
import com.google.monitoring.v3.TimeInterval;
import com.google.protobuf.Timestamp;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the Cloud Monitoring client of one GCP data source and checks its access. The client is
 * built lazily with the usual Google credentials, or, when the data source names an endpoint, with
 * a plaintext channel to that endpoint and no credentials.
 */
public abstract class GcpCloudClient {
	private static Logger logger = LogManager.getLogger(GcpCloudClient.class);

	/**
	 * A built-in metric every project has; the probe lists its series headers over the last minute.
	 */
	private static final String PROBE_METRIC_TYPE = "monitoring.googleapis.com/billing/bytes_ingested";

	/**
	 * Replaced on CREATE and UPDATE; createMetricClient and probe read it, so the next client uses
	 * the new project and endpoint.
	 */
	private GcpDataSource gcpDataSource;
	/**
	 * null until first use and again after a close; read and written only under this instance's
	 * monitor.
	 */
	private MetricServiceClient metricClient;

	protected GcpCloudClient(GcpDataSource gcpDataSource) {
		this.gcpDataSource = gcpDataSource;
	}

	public GcpDataSource getGcpDataSource() {
		return gcpDataSource;
	}

	public synchronized MetricServiceClient getMetricClient() {
		// Built on the first call and reused; after closeMetricClient, the next call builds a new
		// one.
		if (metricClient == null) {
			try {
				metricClient = createMetricClient();
			} catch (IOException e) {
				// Wraps the IOException in an unchecked exception; inside probe this ends as the
				// generic 500 status.
				throw new IllegalStateException("Cannot create the GCP Cloud Monitoring client: " + e.getMessage(), e);
			}
		}
		return metricClient;
	}

	private MetricServiceClient createMetricClient() throws IOException {
		MetricServiceSettings.Builder settings = MetricServiceSettings.newBuilder();
		String endpoint = gcpDataSource.getEndpoint();
		// A null or an empty endpoint both mean no override.
		if (endpoint != null && !endpoint.isEmpty()) {
			logger.info("GCP data source {} reaches Cloud Monitoring at {}", gcpDataSource.getName(), endpoint);
			// No credentials and plaintext gRPC apply only to a custom endpoint; the library's
			// default endpoint keeps TLS and its credentials.
			settings.setEndpoint(endpoint)
					.setCredentialsProvider(NoCredentialsProvider.create())
					.setTransportChannelProvider(InstantiatingGrpcChannelProvider.newBuilder()
							.setChannelConfigurator(channel -> channel.usePlaintext()).build());
		}
		// create throws IOException when the client cannot be set up, and getMetricClient converts
		// it.
		return MetricServiceClient.create(settings.build());
	}

	private synchronized void closeMetricClient() {
		if (metricClient != null) {
			metricClient.close();
			// Cleared after closing, so the next getMetricClient builds a fresh client instead of
			// returning a closed one.
			metricClient = null;
		}
	}

	/**
	 * CREATE and UPDATE take the given data source and rebuild the client, NOOP keeps it; all three
	 * answer 201 when a probe call to Cloud Monitoring succeeds. DELETE closes the client (200).
	 */
	public DataSourceOpResponse authentication(DataSource dataSource, OperationType operationType) {
		DataSourceOpResponse response = new DataSourceOpResponse();
		switch (operationType) {
		case CREATE:
		case UPDATE:
			// Closing first makes the probe build a client for the new data source's endpoint and
			// project.
			closeMetricClient();
			// Throws ClassCastException unless dataSource is a GcpDataSource, and by then the old
			// client is already closed.
			gcpDataSource = (GcpDataSource) dataSource;
			response.setConnectionStatus(probe(operationType));
			return response;
		// DELETE keeps gcpDataSource, so a later NOOP probe builds a new client for it.
		case DELETE:
			closeMetricClient();
			response.setConnectionStatus(createStatus(200, "GCP connection Closed.", "Connection with GCP Cloud Monitoring is closed."));
			return response;
		// NOOP keeps both the data source and any existing client, and only checks access again.
		case NOOP:
			response.setConnectionStatus(probe(operationType));
			return response;
		// Reached for any other operation type; a null operationType throws NullPointerException
		// at the switch instead.
		default:
			response.setConnectionStatus(createStatus(400, "Not a valid Operation.", "Not a valid Operation, please do CREATE/UPDATE/DELETE."));
			return response;
		}
	}

	private ConnectionStatus probe(OperationType operationType) {
		// Epoch seconds; the probe window is the minute before now.
		long now = System.currentTimeMillis() / 1000;
		// The HEADERS view and page size 1 keep the response small, since only the success of the
		// call matters.
		ListTimeSeriesRequest request = ListTimeSeriesRequest.newBuilder()
				.setName(ProjectName.of(gcpDataSource.getProjectId()).toString())
				.setFilter("metric.type=\"" + PROBE_METRIC_TYPE + "\"")
				.setInterval(TimeInterval.newBuilder()
						.setStartTime(Timestamp.newBuilder().setSeconds(now - 60))
						.setEndTime(Timestamp.newBuilder().setSeconds(now)))
				.setView(ListTimeSeriesRequest.TimeSeriesView.HEADERS)
				.setPageSize(1)
				.build();
		try {
			// The response is discarded; the probe passes only if the call returns without
			// throwing.
			getMetricClient().listTimeSeries(request);
			String name = "{ " + gcpDataSource.getName() + " }";
			// UPDATE gets its own wording; CREATE and NOOP share the "established" message, and
			// all return 201.
			return operationType == OperationType.UPDATE
					? createStatus(201, "GCP connection Updated.", "Connection with GCP Cloud Monitoring using the provided name " + name + " Authenticated with the Updated Credentials.")
					: createStatus(201, "GCP connection established.", "Connection with GCP Cloud Monitoring using the provided name " + name + " Authenticated.");
		} catch (ApiException e) {
			logger.error("GCP Cloud Monitoring probe failed for {}: {}", gcpDataSource.getName(), e.getMessage(), e);
			// Uses the HTTP code of the gRPC status in the exception, so PERMISSION_DENIED gives
			// 403.
			return createStatus(e.getStatusCode().getCode().getHttpStatusCode(), "GCP authentication failed.", e.getMessage());
		} catch (Exception e) {
			logger.error("GCP Cloud Monitoring probe failed for {}: {}", gcpDataSource.getName(), e.getMessage(), e);
			// Any other failure, including a client that cannot be built, is reported as 500.
			return createStatus(500, "GCP authentication failed.", e.getMessage());
		}
	}

	private ConnectionStatus createStatus(int code, String msg, String detailedMsg) {
		ConnectionStatus connectionStatus = new ConnectionStatus();
		connectionStatus.setCode(code);
		// code and httpCode always carry the same number here.
		connectionStatus.setHttpCode(code);
		connectionStatus.setMsg(msg);
		connectionStatus.setDetailedMsg(detailedMsg);
		return connectionStatus;
	}
}
