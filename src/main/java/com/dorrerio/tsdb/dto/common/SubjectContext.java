/*
 * Wraps a list of SubjectTags with order-sensitive value equality: equals compares element by
 * element, and since SubjectTags equality checks only mode, sMeta, sName and appName, two contexts
 * whose tags differ only in key or value are equal.
 */
package com.dorrerio.tsdb.dto.common;

import java.util.ArrayList;
import java.util.List;

public class SubjectContext {
	private List<SubjectTags> tags = new ArrayList<>();
	
	public SubjectContext(){
		
	}
	
	/**
	 * Stores the given list itself; a null here makes equals and hashCode throw.
	 */
	public SubjectContext(List<SubjectTags> tags)
	{
		this.tags = tags;
	}

	/**
	 * @return the tags
	 */
	public List<SubjectTags> getTags() {
		return tags;
	}

	/**
	 * @param tags the tags to set
	 */
	public void setTags(List<SubjectTags> tags) {
		this.tags = tags;
	}

	@Override
	public String toString() {
		return "SubjectContext [tags=" + tags + "]";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		// field comparison
		SubjectContext that = (SubjectContext) o;

		if (tags.size() != that.tags.size()) return false;

		for (int i = 0; i < tags.size(); i++) {
			SubjectTags subjectTags1 = tags.get(i);
			SubjectTags subjectTags2 = that.tags.get(i);

			if (!subjectTags1.equals(subjectTags2)) return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}
}
