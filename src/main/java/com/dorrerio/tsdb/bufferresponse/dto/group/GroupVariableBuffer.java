/*
 * Describes one entry of a group listing: the group name and a metric-type name, each with a
 * separately stored byte length, a numeric and a string group id, a vector-type byte and a
 * hierarchical-component string.
 */
package com.dorrerio.tsdb.bufferresponse.dto.group;

public class GroupVariableBuffer {
	    /**
	     * Byte and int fields start at -1 and string fields at null, and the no-arg constructor
	     * keeps those values, so a half-filled entry shows -1 or null rather than 0 or an empty
	     * string.
	     */
	    private byte groupNameLen = -1;
	    private String groupName = null;
	    /**
	     * A byte holds -128 to 127, so a length over 127 reads back negative, e.g. (byte) 130 is
	     * -126, and nothing checks it against metricTypeName.length().
	     */
	    private byte metricTypeNameLen = -1;
	    private String metricTypeName = null;
	    private int mgId = -1;
	    private String glbMgId = null;
	    private byte vectorType = -1;
	    private String hierarchicalComponent = null;

	  
	    
	    public GroupVariableBuffer() {
			super();
		}

		/**
		 * Assigns each field straight from its argument with no checks, so null strings or
		 * negative lengths pass through unchanged.
		 */
		public GroupVariableBuffer(byte groupNameLen, String groupName, byte metricTypeNameLen, String metricTypeName,
				int mgId, String glbMgId, byte vectorType, String hierarchicalComponent) {
			super();
			this.groupNameLen = groupNameLen;
			this.groupName = groupName;
			this.metricTypeNameLen = metricTypeNameLen;
			this.metricTypeName = metricTypeName;
			this.mgId = mgId;
			this.glbMgId = glbMgId;
			this.vectorType = vectorType;
			this.hierarchicalComponent = hierarchicalComponent;
		}

	

	 	public byte getGroupNameLen() {
			return groupNameLen;
		}

		public void setGroupNameLen(byte groupNameLen) {
			this.groupNameLen = groupNameLen;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public byte getMetricTypeNameLen() {
			return metricTypeNameLen;
		}

		public void setMetricTypeNameLen(byte metricTypeNameLen) {
			this.metricTypeNameLen = metricTypeNameLen;
		}

		public String getMetricTypeName() {
			return metricTypeName;
		}

		public void setMetricTypeName(String metricTypeName) {
			this.metricTypeName = metricTypeName;
		}

		public int getMgId() {
			return mgId;
		}

		public void setMgId(int mgId) {
			this.mgId = mgId;
		}

		public String getGlbMgId() {
			return glbMgId;
		}

		public void setGlbMgId(String glbMgId) {
			this.glbMgId = glbMgId;
		}

		public byte getVectorType() {
			return vectorType;
		}

		public void setVectorType(byte vectorType) {
			this.vectorType = vectorType;
		}

		public String getHierarchicalComponent() {
			return hierarchicalComponent;
		}

		public void setHierarchicalComponent(String hierarchicalComponent) {
			this.hierarchicalComponent = hierarchicalComponent;
		}

		@Override
		public String toString() {
			// Unset strings print as "null", because string concatenation turns a null reference
			// into that text.
			return "GroupVariableBuffer [groupNameLen=" + groupNameLen + ", groupName=" + groupName
					+ ", metricTypeNameLen=" + metricTypeNameLen + ", metricTypeName=" + metricTypeName + ", mgId="
					+ mgId + ", glbMgId=" + glbMgId + ", vectorType=" + vectorType + ", hierarchicalComponent="
					+ hierarchicalComponent + "]";
		}

	

	
}
