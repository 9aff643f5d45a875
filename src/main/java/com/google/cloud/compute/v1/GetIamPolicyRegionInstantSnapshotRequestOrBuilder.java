package com.google.cloud.compute.v1;

/**
 * Accessors common to the request message and its builder. The Bytes getters return the UTF-8 form
 * of the matching string field. An unset requested policy version returns 0, so check
 * hasOptionsRequestedPolicyVersion to tell it from an explicit 0 value.
 */
public interface GetIamPolicyRegionInstantSnapshotRequestOrBuilder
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
