package com.google.cloud.compute.v1;

/**
 * Implemented by both the message and its builder, so code reading these fields accepts either.
 * Only the requested policy version tracks presence, and its getter gives 0 when unset. The
 * project, region and resource getters cannot reveal whether the field was set.
 */
public interface GetIamPolicyRegionNetworkFirewallPolicyRequestOrBuilder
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
