/*
 * Works in two passes: parseResponseToBufferResponse walks the raw reply into a BufferResponse
 * holding the headers, the DataSpec, the frequency specs and one flat list of metric records, and
 * createResponseDTO then regroups that flat list by frequency block and converts each record,
 * matching it back to the request's graph context. Error replies and wrong opcodes stop after the
 * headers and come back only as a Status. Apart from the logger the class holds no fields, so one
 * instance can decode many replies.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.bufferresponse.dto.common.ResponseTime;
import com.dorrerio.tsdb.bufferresponse.dto.data.BufferResponse;
import com.dorrerio.tsdb.bufferresponse.dto.data.DataFrequencySpec;
import com.dorrerio.tsdb.bufferresponse.dto.data.DataPacket;
import com.dorrerio.tsdb.bufferresponse.dto.data.DataSpec;
import com.dorrerio.tsdb.bufferresponse.dto.data.MetricDataSpec;
import com.dorrerio.tsdb.bufferresponse.dto.data.MetricDataSpecName;
import com.dorrerio.tsdb.bufferresponse.dto.data.SummaryData;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.DataResponseDTO;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.data.ResponseData;
import com.dorrerio.tsdb.dto.data.ResponseGraphData;
import com.dorrerio.tsdb.dto.data.ResponseMetricData;
import com.dorrerio.tsdb.dto.data.TimeStampDetails;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Turns a TSDB data reply into a DataResponseDTO: one ResponseGraphData per frequency block, one
 * ResponseMetricData per metric record. The layout is written down in DATA_AND_TREE_LAYOUTS.md.
 */
public class DataResponseHandler {

	private static final Logger log = LogManager.getLogger(DataResponseHandler.class);

	/**
	 * Value kinds in the order their arrays follow each other at a record's value offset; bit n of
	 * the record's value data type marks kind n present.
	 */
	private static final int AVG = 0, MIN = 1, MAX = 2, COUNT = 3, SUM_COUNT = 4, SUM_SQR = 5;

	public DataResponseDTO createResponseDTO(ByteBuffer repBuffer, DataContextRequestDTO reqDTO) throws TSDBException {
		DataResponseDTO dataResponse = new DataResponseDTO();
		try {
			// A null reply gives an empty DTO with no status and no group data.
			if (repBuffer == null)
				return dataResponse;
			BufferResponse bufferRes = parseResponseToBufferResponse(repBuffer, reqDTO);
			// A TSDB error or opcode mismatch returns the status alone; flag, times and data stay
			// unset.
			if (bufferRes.getTsdbError() != null) {
				dataResponse.setStatus(bufferRes.getTsdbError());
				return dataResponse;
			}
			dataResponse.setFlag(bufferRes.getDataSpec().getFlag());
			// A TSDB id appearing twice makes toMap throw, which the catch below reports as a
			// response parse error.
			dataResponse.setRsTime(bufferRes.getResponseTimeHeader().getTsdbRespTime().stream()
					.collect(Collectors.toMap(ResponseTime::getTsdbId, ResponseTime::getResponseTime)));
			dataResponse.setTxName(bufferRes.getTxName());

			List<ResponseGraphData> mFrequency = new ArrayList<>();
			// Records sit in one flat list in reply order, so next carries across blocks. Example:
			// mtCounts 2 and 3 take records 0-1, then records 2-4.
			int next = 0;
			for (DataFrequencySpec freqSpec : bufferRes.getDataFrequencySpec()) {
				TimeStampDetails tsDetail = new TimeStampDetails();
				// The reply gives the start in seconds; the long factor keeps the multiplication
				// in long arithmetic.
				tsDetail.setSt(freqSpec.getStartTs() * 1000L);
				tsDetail.setFrequency(freqSpec.getFreq());
				tsDetail.setCount(freqSpec.getSampleCount());
				tsDetail.setMtCount(freqSpec.getMtCount());
				// Partial comes from the reply-wide flag, so every block gets the same value.
				tsDetail.setPartial((bufferRes.getDataSpec().getFlag() & 1) == 1);
				List<ResponseMetricData> data = new ArrayList<>();
				for (int i = 0; i < freqSpec.getMtCount(); i++)
					data.add(toResponseMetricData(bufferRes.getMetricDataSpec().get(next++), reqDTO));
				mFrequency.add(new ResponseGraphData(tsDetail, reqDTO.getAvgCount(), reqDTO.getAvgCounter(), null, data));
			}
			ResponseData grpData = new ResponseData();
			grpData.setMFrequency(mFrequency);
			dataResponse.setGrpData(grpData);
		} catch (TSDBException e) {
			// Rethrown unchanged so its own codes are kept; every other failure, such as reading
			// past the buffer end, becomes a 500 parse error.
			throw e;
		} catch (Exception e) {
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE,
					"Exception has occured in createResponseDTO method" + e.getMessage(), e);
		}
		if (log.isDebugEnabled())
			log.debug("TSDB DATA RESPONSE: {}", dataResponse);
		return dataResponse;
	}

	/**
	 * An error reply keeps the 8-byte response-time header that DataRequestTask also reads; a data
	 * reply has the 5-byte one of parseRtHeaderForDataCall, followed by the DataSpec.
	 */
	public BufferResponse parseResponseToBufferResponse(ByteBuffer bb, DataContextRequestDTO reqDTO) throws TSDBException {
		BufferResponse bufferRes = new BufferResponse();
		bufferRes.setMessageHeader(TSDBUtils.parseMsgHeader(bb));
		short opcode = bufferRes.getMessageHeader().getOpcode();
		if (opcode == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
			bufferRes.setResponseTimeHeader(TSDBUtils.parseRtHeader(bb));
			bufferRes.setTsdbError(TSDBUtils.parseTSDBErrorMessage(bb, bufferRes.getResponseTimeHeader().getTsdbNodes(),
					bufferRes.getResponseTimeHeader().getTsdbRespTime()));
			return bufferRes;
		}
		// A reply opcode other than the request's opType is reported as HTTP 400 without reading
		// further.
		if (opcode != reqDTO.getOpType()) {
			bufferRes.setTsdbError(new Status(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_QUERY_INVALID_RESPONSE_OP_CODE, TSDBErrorCode.TSDB_INVALID_OP_CODE_MESSAGE, "Invalid OpCode sent from TSDB in Response of Data API"));
			return bufferRes;
		}
		// Order matters: the DataSpec sits between this response-time header and the per-node
		// response times read below.
		bufferRes.setResponseTimeHeader(TSDBUtils.parseRtHeaderForDataCall(bb));
		DataSpec dataSpec = new DataSpec();
		dataSpec.setFlag(bb.get());
		dataSpec.setFreqSpecCount(bb.getShort());
		dataSpec.setMetricCount(bb.getShort());
		bb.position(bb.position() + 2); // reserved
		bufferRes.setDataSpec(dataSpec);
		TSDBUtils.parseTsdbResponseTime(bb, bufferRes.getResponseTimeHeader().getTsdbNodes(), bufferRes.getResponseTimeHeader().getTsdbRespTime());

		List<DataFrequencySpec> freqSpecs = new ArrayList<>();
		List<MetricDataSpec> metrics = new ArrayList<>();
		for (int f = 0; f < dataSpec.getFreqSpecCount(); f++) {
			// Arguments are evaluated left to right, so the reads take two ints then two shorts in
			// wire order; reordering them changes which field gets which value.
			DataFrequencySpec freqSpec = new DataFrequencySpec(bb.getInt(), bb.getInt(), bb.getShort(), bb.getShort());
			freqSpecs.add(freqSpec);
			// Each block's metric records follow its spec directly, and parseMetricRecord leaves
			// the position after each record for the next read.
			for (int m = 0; m < freqSpec.getMtCount(); m++)
				metrics.add(toMetricDataSpec(parseMetricRecord(bb), freqSpec.getFreq()));
		}
		bufferRes.setDataFrequencySpec(freqSpecs);
		bufferRes.setMetricDataSpec(metrics);
		// The transaction name is located through the header's txNameOffset.
		bufferRes.setTxName(TSDBUtils.parseTxName(bb, bufferRes.getMessageHeader().getTxNameOffset()));
		return bufferRes;
	}

	/**
	 * Reads one metric record; its offsets count from the record's first byte, and the buffer is
	 * left after the record's summary.
	 */
	private MetricDataSpecName parseMetricRecord(ByteBuffer bb) {
		int recordStart = bb.position();
		MetricDataSpecName spec = new MetricDataSpecName();
		spec.setMetricId(bb.getLong());
		spec.setSubjectLvlCount(bb.getShort());
		spec.setMeasureLvlCount(bb.getShort());
		spec.setSubjectOffset(bb.getShort());
		spec.setMeasureOffset(bb.getShort());
		spec.setReserved(bb.getShort());
		spec.setValueOffset(bb.getInt());
		spec.setValueDataType(bb.getShort());
		spec.setValueCount(bb.getShort());

		// The fixed part is 26 bytes: 8 + 2 + 2 + 2 + 2 + 2 + 4 + 2 + 2. Example: a record
		// starting at 100 with subjectOffset 26 has its subject read from 126.
		bb.position(recordStart + spec.getSubjectOffset());
		SubjectContext subject = new SubjectContext();
		for (int i = 0; i < spec.getSubjectLvlCount(); i++) {
			String key = TSDBUtils.parseTSDBRespString(bb, true);
			// Key and value are read with different flags; the remaining constructor arguments are
			// a fixed 0 and nulls.
			subject.getTags().add(new SubjectTags(key, TSDBUtils.parseTSDBRespString(bb, false), (short) 0, null, null, null));
		}
		spec.setSubjectCtx(subject);

		bb.position(recordStart + spec.getMeasureOffset());
		MeasureCtx measure = new MeasureCtx();
		for (int i = 0; i < spec.getMeasureLvlCount(); i++) {
			String type = TSDBUtils.parseTSDBRespString(bb, true);
			String value = TSDBUtils.parseTSDBRespString(bb, true);
			int id = bb.getInt();
			// Types match case-insensitively; an unknown type is skipped after its bytes are read,
			// and a repeated type overwrites the earlier one.
			if (type.equalsIgnoreCase("mgtype")) { measure.setMgType(value); measure.setMgTypeId(id); }
			if (type.equalsIgnoreCase("mgroup")) { measure.setMg(value); measure.setMgId(id); }
			if (type.equalsIgnoreCase("metric")) { measure.setMetric(value); measure.setMetricId(id); }
		}
		spec.setMeasureCtx(measure);

		bb.position(recordStart + spec.getValueOffset());
		// One slot per kind, left null when absent. Example: valueDataType 5 and valueCount 3 read
		// 3 avg doubles then 3 max doubles, 48 bytes, and min stays null.
		double[][] values = new double[SUM_SQR + 1][];
		for (int kind = AVG; kind <= SUM_SQR; kind++) {
			if ((spec.getValueDataType() & (1 << kind)) != 0) {
				values[kind] = new double[spec.getValueCount()];
				for (int i = 0; i < spec.getValueCount(); i++)
					values[kind][i] = bb.getDouble();
			}
		}
		for (int i = 0; i < spec.getValueCount(); i++) {
			spec.getDataPackets().add(new DataPacket(at(values[AVG], i), at(values[MIN], i), at(values[MAX], i), at(values[COUNT], i),
					at(values[SUM_COUNT], i), at(values[SUM_SQR], i), 0, 0));
		}
		// The summary follows the value arrays: eight doubles and one short, 66 bytes, read in
		// argument order.
		spec.setSummaryData(new SummaryData(bb.getDouble(), bb.getDouble(), bb.getDouble(), bb.getDouble(), bb.getDouble(),
				bb.getDouble(), bb.getDouble(), bb.getDouble(), bb.getShort()));
		return spec;
	}

	/**
	 * Gives 0 for a kind the record did not carry, so every DataPacket receives six numbers.
	 */
	private static double at(double[] values, int i) {
		return values == null ? 0 : values[i];
	}

	private MetricDataSpec toMetricDataSpec(MetricDataSpecName rec, int freq) {
		// A new ByteBuffer is big-endian, so the id's most significant byte comes first in the hex
		// string.
		byte[] id = ByteBuffer.allocate(8).putLong(rec.getMetricId()).array();
		// The frequency is that of the enclosing block, and the group type and group ids are
		// copied out of the measure as well.
		return new MetricDataSpec(TSDBUtils.byteArrayToHexString(id), rec.getValueDataType(), rec.getValueOffset(), freq,
				rec.getSubjectCtx(), rec.getMeasureCtx(), rec.getMeasureCtx().getMgTypeId(), rec.getMeasureCtx().getMgId(),
				rec.getDataPackets(), rec.getSummaryData(), null, null);
	}

	/**
	 * Only the value kinds the record carries get an array. The graph context index and gTags come
	 * from the first request context that asked for the record's group and metric.
	 */
	private ResponseMetricData toResponseMetricData(MetricDataSpec spec, DataContextRequestDTO reqDTO) {
		ResponseMetricData rmd = new ResponseMetricData();
		rmd.setSubject(spec.getSubject());
		rmd.setMeasure(spec.getMeasure());
		rmd.setGlbMetricId(spec.getMetricId());
		rmd.setDataType(spec.getValueDataType());
		rmd.setNativeFreq(spec.getNative_freq());
		rmd.setSummary(spec.getSummaryData());
		rmd.setTr(reqDTO.getTr());
		List<DataPacket> packets = spec.getDataPackets();
		int type = spec.getValueDataType();
		// Kinds missing from valueDataType leave their array unset, even though the packets hold 0
		// for them.
		if ((type & (1 << AVG)) != 0) rmd.setAvg(packets.stream().mapToDouble(DataPacket::getAvgData).toArray());
		if ((type & (1 << MIN)) != 0) rmd.setMin(packets.stream().mapToDouble(DataPacket::getMinData).toArray());
		if ((type & (1 << MAX)) != 0) rmd.setMax(packets.stream().mapToDouble(DataPacket::getMaxData).toArray());
		if ((type & (1 << COUNT)) != 0) rmd.setCount(packets.stream().mapToDouble(DataPacket::getCount).toArray());
		if ((type & (1 << SUM_COUNT)) != 0) rmd.setSumCount(packets.stream().mapToDouble(DataPacket::getSumCount).toArray());
		if ((type & (1 << SUM_SQR)) != 0) rmd.setSumSquare(packets.stream().mapToDouble(DataPacket::getSumSqr).toArray());
		GraphContext[] gCtx = reqDTO.getDataCtx().getgCtx();
		// The first matching context wins; with no match, gctxIndex and gTags stay unset. The
		// index is cast to byte, so positions above 127 wrap negative.
		for (int i = 0; gCtx != null && i < gCtx.length; i++) {
			if (sameMeasure(gCtx[i].getMeasure(), spec.getMeasure())) {
				rmd.setGctxIndex((byte) i);
				rmd.setgTags(gCtx[i].getgTags());
				break;
			}
		}
		return rmd;
	}

	/**
	 * Group and metric are matched by id, or by name where the request left the id at -1.
	 */
	private static boolean sameMeasure(MeasureCtx req, MeasureCtx rec) {
		// Example: a request with mgId -1, mg cpu and metricId 7 matches a record named cpu with
		// metric id 7. Name matching calls the record's getter first, so a record without that
		// level throws and ends as a parse error.
		boolean sameGroup = req.getMgId() != -1 ? req.getMgId() == rec.getMgId() : rec.getMg().equals(req.getMg());
		return sameGroup && (req.getMetricId() != -1 ? req.getMetricId() == rec.getMetricId() : rec.getMetric().equals(req.getMetric()));
	}
}
