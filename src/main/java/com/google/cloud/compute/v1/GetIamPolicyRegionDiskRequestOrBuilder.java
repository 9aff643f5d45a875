package com.google.cloud.compute.v1;

/**
 * Read-only view shared by the message and its builder. Only the policy version has a presence
 * check: call hasOptionsRequestedPolicyVersion before trusting getOptionsRequestedPolicyVersion,
 * since an unset version reads as 0. Project, region and resource offer no such check.
 */
public interface GetIamPolicyRegionDiskRequestOrBuilder
    extends com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * Requested IAM Policy version.
   * </pre>
   *
   * @return Whether the optionsRequestedPolicyVersion field is set.
   */
  boolean hasOptionsRequestedPolicyVersion();
  /**
   * <pre>
   * Requested IAM Policy version.
   * </pre>
   *
   * @return The optionsRequestedPolicyVersion.
   */
  int getOptionsRequestedPolicyVersion();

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
  com.google.protobuf.ByteString getProjectBytes();

  /**
   * <pre>
   * The name of the region for this request.
   * </pre>
   *
   * @return The region.
   */
  java.lang.String getRegion();
  /**
   * <pre>
   * The name of the region for this request.
   * </pre>
   *
   * @return The bytes for region.
   */
  com.google.protobuf.ByteString getRegionBytes();

  /**
   * <pre>
   * The resource for this request.
   * </pre>
   *
   * @return The resource.
   */
  java.lang.String getResource();
  /**
   * <pre>
   * The resource for this request.
   * </pre>
   *
   * @return The bytes for resource.
   */
  com.google.protobuf.ByteString getResourceBytes();
}
