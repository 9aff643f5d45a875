package com.google.cloud.compute.v1;

/**
 * Read-only view shared by the InsertBackendBucketRequest message and its builder, so code can
 * read either without building first. Only backendBucketResource and requestId have has-methods.
 * For those two, check presence before trusting the getter, since protobuf getters never return
 * null for an unset field; an unset message field reads as the default instance. Project has no
 * has-method, so an unset project cannot be told apart from one set to an empty string. Each Bytes
 * getter returns the same text as its String getter, encoded as UTF-8.
 */
public interface InsertBackendBucketRequestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:google.cloud.compute.v1.InsertBackendBucketRequest)
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * A BackendBucket resource. This resource defines a Cloud Storage bucket.
   * </pre>
   *
   * @return Whether the backendBucketResource field is set.
   */
  boolean hasBackendBucketResource();
  /**
   * <pre>
   * A BackendBucket resource. This resource defines a Cloud Storage bucket.
   * </pre>
   *
   * @return The backendBucketResource.
   */
  com.google.cloud.compute.v1.BackendBucket getBackendBucketResource();
  /**
   * <pre>
   * A BackendBucket resource. This resource defines a Cloud Storage bucket.
   * </pre>
   */
  com.google.cloud.compute.v1.BackendBucketOrBuilder getBackendBucketResourceOrBuilder();

  /**
   * <pre>
   * Project ID for this request.
   * </pre>
   *
   * @return The project.
   */
  java.lang.String getProject();
  /**
   * <pre>
   * Project ID for this request.
   * </pre>
   *
   * @return The bytes for project.
   */
  com.google.protobuf.ByteString
      getProjectBytes();

  /**
   * <pre>
   * An optional request ID to identify requests. Specify a unique request ID so that if you must retry your request, the server will know to ignore the request if it has already been completed. For example, consider a situation where you make an initial request and the request times out. If you make the request again with the same request ID, the server can check if original operation with the same request ID was received, and if so, will ignore the second request. This prevents clients from accidentally creating duplicate commitments. The request ID must be a valid UUID with the exception that zero UUID is not supported (00000000-0000-0000-0000-000000000000).
   * </pre>
   *
   * @return Whether the requestId field is set.
   */
  boolean hasRequestId();
  /**
   * <pre>
   * An optional request ID to identify requests. Specify a unique request ID so that if you must retry your request, the server will know to ignore the request if it has already been completed. For example, consider a situation where you make an initial request and the request times out. If you make the request again with the same request ID, the server can check if original operation with the same request ID was received, and if so, will ignore the second request. This prevents clients from accidentally creating duplicate commitments. The request ID must be a valid UUID with the exception that zero UUID is not supported (00000000-0000-0000-0000-000000000000).
   * </pre>
   *
   * @return The requestId.
   */
  java.lang.String getRequestId();
  /**
   * <pre>
   * An optional request ID to identify requests. Specify a unique request ID so that if you must retry your request, the server will know to ignore the request if it has already been completed. For example, consider a situation where you make an initial request and the request times out. If you make the request again with the same request ID, the server can check if original operation with the same request ID was received, and if so, will ignore the second request. This prevents clients from accidentally creating duplicate commitments. The request ID must be a valid UUID with the exception that zero UUID is not supported (00000000-0000-0000-0000-000000000000).
   * </pre>
   *
   * @return The bytes for requestId.
   */
  com.google.protobuf.ByteString
      getRequestIdBytes();
}
