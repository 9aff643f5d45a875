/*
 * Pairs a set of vector strings with an optional GTagsContext.
 */
package com.dorrerio.tsdb.bufferresponse.dto.hierarchical;

import com.dorrerio.tsdb.dto.common.GTagsContext;

import java.util.LinkedHashSet;
import java.util.Set;

public class SubjectTags 
{
	private Set<String> vectors;
	private GTagsContext gTags;
	
	public SubjectTags()
	{
		// A LinkedHashSet drops duplicate vectors but keeps the order in which they were first
		// added. Adding "b", "a", "b" gives [b, a] in toString.
		vectors = new LinkedHashSet<String>();
		// Null until setgTags is called.
		gTags = null;
	}

	public Set<String> getVectors() {
		return vectors;
	}

	public void setVectors(Set<String> vectors) {
		this.vectors = vectors;
	}

	public GTagsContext getgTags() {
		return gTags;
	}

	public void setgTags(GTagsContext gTags) {
		this.gTags = gTags;
	}

	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("SubjectTags [vectors=");
		builder.append(vectors);
		builder.append(", gTags=");
		builder.append(gTags);
		builder.append("]");
		return builder.toString();
	}
	
	
}
