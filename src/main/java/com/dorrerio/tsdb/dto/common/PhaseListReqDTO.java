/*
 * Adds no members; it carries exactly the fields inherited from BaseRequest.
 */
package com.dorrerio.tsdb.dto.common;

public class PhaseListReqDTO extends BaseRequest{

}
