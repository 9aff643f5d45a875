/*
 * Request body for a metadata lookup, extending BaseRequest. Besides the etag and the panel
 * limits, it can carry three query shapes side by side: a single group-by subject and measure, a
 * set of metrics to look up, and a pattern-match context, each null until set. It also holds
 * flags, a filter, an exclusion byte and a limit. This class itself does not check which of these
 * are present or whether they fit together.
 */
package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.BaseRequest;
import com.dorrerio.tsdb.dto.common.Filter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class MetaDataRequestDTO extends BaseRequest {
      private String etag = null;
      /**
       * Properties marked required = false keep their initial value when a request omits them and
       * the object is built through the no-argument constructor.
       */
      @JsonProperty(required = false)
      private int maxPanel = 0;
      @JsonProperty(required = false)
      private int maxMetricPerPanel = 0;
      /**
       * Holds a single SubjectMeasureCtx, whereas GroupMetaDataRequest holds a list of them under
       * grpQuery.
       */
      private SubjectMeasureCtx grpBy = null;
      private MetricSetCtx metricSetToLookup = null;
      private PatternMatchCtx patternMatch = null;
      /**
       * Defaults to 100 here, whereas GroupMetaDataRequest starts its limit at 1000; as a short,
       * either one can hold at most 32767.
       */
      private short limit = 100;
      @JsonProperty(required = false)
      private int[] flags;
      @JsonProperty(required = false)
      private Filter ft = null;
      @JsonProperty(required = false)
      private byte exclOverall = -1;

      public MetaDataRequestDTO(){}

      /**
       * Takes limit last, after exclOverall, although the field is declared before flags. All ten
       * arguments are stored as given, with no copies made of flags or the context objects.
       */
      public MetaDataRequestDTO(String etag, int maxPanel, int maxMetricPerPanel, SubjectMeasureCtx grpBy, MetricSetCtx metricSetToLookup, PatternMatchCtx patternMatch, int[] flags, Filter ft, byte exclOverall, short limit) {
        this.etag = etag;
        this.maxPanel = maxPanel;
        this.maxMetricPerPanel = maxMetricPerPanel;
        this.grpBy = grpBy;
        this.metricSetToLookup = metricSetToLookup;
        this.patternMatch = patternMatch;
        this.flags = flags;
        this.ft = ft;
        this.exclOverall = exclOverall;
        this.limit = limit;
      }



      public String getEtag() {
        return etag;
      }

      public void setEtag(String etag) {
        this.etag = etag;
      }

      public int getMaxPanel() {
        return maxPanel;
      }

      public void setMaxPanel(int maxPanel) {
        this.maxPanel = maxPanel;
      }

      public int getMaxMetricPerPanel() {
        return maxMetricPerPanel;
      }

      public void setMaxMetricPerPanel(int maxMetricPerPanel) {
        this.maxMetricPerPanel = maxMetricPerPanel;
      }

      public SubjectMeasureCtx getGrpBy() {
        return grpBy;
      }

      public void setGrpBy(SubjectMeasureCtx grpBy) {
        this.grpBy = grpBy;
      }

      public MetricSetCtx getMetricSetToLookup() {
        return metricSetToLookup;
      }

      public void setMetricSetToLookup(MetricSetCtx metricSetToLookup) {
        this.metricSetToLookup = metricSetToLookup;
      }

      public PatternMatchCtx getPatternMatch() {
        return patternMatch;
      }

      public void setPatternMatch(PatternMatchCtx patternMatch) {
        this.patternMatch = patternMatch;
      }

      /**
       * Returns the stored array itself, so writing into it changes this request's flags.
       */
      public int[] getFlags() {
        return flags;
      }

      public void setFlags(int[] flags) {
        this.flags = flags;
      }

      public Filter getFt() {
        return ft;
      }

      public void setFt(Filter ft) {
        this.ft = ft;
      }

      public byte getExclOverall() {
        return exclOverall;
      }

      public void setExclOverall(byte exclOverall) {
        this.exclOverall = exclOverall;
    }



      public short getLimit() {
        return limit;
      }

      public void setLimit(short limit) {
        this.limit = limit;
    }



    @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MetaDataRequestDTO [etag=");
        builder.append(etag);
        builder.append(", maxPanel=");
        builder.append(maxPanel);
        builder.append(", maxMetricPerPanel=");
        builder.append(maxMetricPerPanel);
        builder.append(", grpBy=");
        builder.append(grpBy);
        builder.append(", metricSetToLookup=");
        builder.append(metricSetToLookup);
        builder.append(", patternMatch=");
        builder.append(patternMatch);
        builder.append(", limit=");
        builder.append(limit);
        builder.append(", flags=");
        // Arrays.toString lists each flag and prints null when the array was never set.
        builder.append(Arrays.toString(flags));
        builder.append(", ft=");
        builder.append(ft);
        builder.append(", exclOverall=");
        builder.append(exclOverall);
        builder.append("]");
        return builder.toString();
    }

}
