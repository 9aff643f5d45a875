/*
 * createByteBuffer drives writeDataBuffer, which allocates a fresh fixed-size buffer and writes
 * the header, the op spec with the offset where metric blocks begin, the limit, the ids, and one
 * writeGraphContext block per graph context; the total size is then patched in and the buffer
 * flipped. The bb field is replaced on each call, so one instance must not build two buffers at
 * once.
 */
package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.DataContext;
import com.dorrerio.tsdb.dto.data.DataContextRequestDTO;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the little-endian metric data request: message header, the fixed data op spec, client and
 * app id, then one block per graph context (subject, measure, gTags, metric op spec). The layout is
 * written down in DATA_AND_TREE_LAYOUTS.md.
 */
public class DataRequestHandler {

	private static final Logger log = LogManager.getLogger(DataRequestHandler.class);

	private final DataContextRequestDTO reqDTO;
	/**
	 * Set by writeDataBuffer and read by writeGraphContext, so both must run inside the same
	 * createByteBuffer call.
	 */
	private ByteBuffer bb = null;

	public DataRequestHandler(DataContextRequestDTO reqDTO) {
		this.reqDTO = reqDTO;
	}

	/**
	 * Any failure, including a buffer overflow, is rethrown as TSDBException 500/114.
	 */
	public ByteBuffer createByteBuffer() throws TSDBException {
		try {
			int packetSize = writeDataBuffer();
			// The size at offset 0 leaves out its own 4 bytes.
			bb.putInt(0, packetSize - 4);
			// The absolute putInt above leaves the position at the packet end, so flip sets the
			// limit to exactly packetSize bytes.
			bb.flip();
			if (log.isDebugEnabled())
				log.debug("msgSize: {}", packetSize);
			return bb;
		} catch (Exception e) {
			log.error(" data req dto {} ", reqDTO);
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE,
					"Exception has occured in createByteBuffer method" + e.getMessage(), e);
		}
	}

	private int writeDataBuffer() {
		// The size comes from configuration and does not grow; a request that does not fit stops
		// with a buffer overflow.
		bb = ByteBuffer.allocate(TSDBSocketConfiguration.getBufferSize());
		bb.order(ByteOrder.LITTLE_ENDIAN);

		// Version 3 tells the reader that subject values use the 2-byte form, as in the siblings.
		boolean isSubjects2Bytes = TSDBSocketConfiguration.SUBJECT_FIELD_2_BYTES;
		TSDBUtils.writeMsgHeader(bb, 0, (byte) (isSubjects2Bytes ? 3 : 1), (byte) 0, (short) 0, 10, reqDTO);

		Duration duration = reqDTO.getDuration();
		DataContext dataCtx = reqDTO.getDataCtx();
		// A null graph context array is sent as zero contexts: count 0 and no metric blocks.
		GraphContext[] gCtx = dataCtx.getgCtx() == null ? new GraphContext[0] : dataCtx.getgCtx();
		String presetName = duration.getPreset() == null ? "" : duration.getPreset();

		// The metric blocks start after the 28-byte fixed part and the two null-terminated ids.
		int mtOffset = bb.position() + 28 + reqDTO.getClientId().getBytes(StandardCharsets.UTF_8).length + 1 + reqDTO.getAppId().getBytes(StandardCharsets.UTF_8).length + 1;
		writeDataOpSpecT(bb, duration.getSt(), duration.getEt(), duration.getViewBy(), getDataFilterBitMask(reqDTO.getDataFilter()),
				(short) gCtx.length, (short) mtOffset, TSDBUtils.findPreset(duration), (byte) 1, presetName);
		bb.putShort(dataCtx.getLimit());
		TSDBUtils.writeClientAppIdLength(bb, reqDTO.getClientId(), reqDTO.getAppId());
		TSDBUtils.writeVarDataForClientAndAppId(bb, reqDTO.getClientId(), reqDTO.getAppId());

		for (int i = 0; i < gCtx.length; i++) {
			// The loop index is passed down so each metric op spec carries the position of its
			// graph context.
			writeGraphContext(gCtx[i], i, isSubjects2Bytes, duration);
		}
		return bb.position();
	}

	private void writeGraphContext(GraphContext ctx, int index, boolean isSubjects2Bytes, Duration duration) {
		bb.put((byte) ctx.getSubject().getTags().size());
		for (SubjectTags tags : ctx.getSubject().getTags()) {
			TSDBUtils.encodeNullTerminatedString(bb, tags.getKey());
			// Values use the same 2-byte flag that chose header version 3 or 1.
			TSDBUtils.encodeNullTerminatedString(bb, tags.getValue(), isSubjects2Bytes);
			bb.put((byte) tags.getMode());
		}

		// Three name/value/id triples follow, as in the tree's subject-measure lookup.
		MeasureCtx measure = ctx.getMeasure();
		bb.put((byte) 3);
		TSDBUtils.encodeNullTerminatedString(bb, "MGType");
		TSDBUtils.encodeNullTerminatedString(bb, measure.getMgType() == null ? "" : measure.getMgType());
		bb.putInt(measure.getMgTypeId());
		TSDBUtils.encodeNullTerminatedString(bb, "MGroup");
		TSDBUtils.encodeNullTerminatedString(bb, measure.getMg() == null ? "" : measure.getMg());
		bb.putInt(measure.getMgId());
		TSDBUtils.encodeNullTerminatedString(bb, "Metric");
		TSDBUtils.encodeNullTerminatedString(bb, measure.getMetric() == null ? "" : measure.getMetric());
		bb.putInt(measure.getMetricId());

		TSDBUtils.writeVarDataForTags(bb, ctx.getgTags());

		// "LOG".equals is null-safe: any other source type, null included, sends the db source
		// context.
		Object externalCtx = "LOG".equals(reqDTO.getDataCtx().getDataSourceType()) ? ctx.getLogSourceCtx() : ctx.getDbSourceCtx();
		TSDBUtils.writeMetricOpSpec(bb, ctx.getmOpSpec(), index, externalCtx, duration);
	}

	/**
	 * Writes the 24-byte fixed block, the same as SLOSummaryRequestHandler.writeDataOpSpecT: start,
	 * end and viewBy, phase id and 2 reserved, data filter, metric count and metric offset, then
	 * preset and event day.
	 */
	private void writeDataOpSpecT(ByteBuffer bb, long startTime, long endTime, int viewBy, short dataFilter, short mtCount,
			short mtOffset, byte preset, byte presetEventDay, String presetName) {
		// Milliseconds become whole seconds by truncation, so 5000123 becomes 5000, then the value
		// is cast to int.
		bb.putInt((int) (startTime / 1000));
		bb.putInt((int) (endTime / 1000));
		bb.putInt(viewBy);
		String[] presetArr = presetName.split("_");
		// For PHASE_A_12 the last part, 12, is sent as the phase id; PHASE_12 has only two parts
		// and sends 0. A non-numeric last part throws and ends as TSDBException.
		if (presetName.startsWith("PHASE") && presetArr.length >= 3)
			bb.putShort(Short.parseShort(presetArr[presetArr.length - 1]));
		else
			bb.putShort((short) 0);
		// Skips the 2 reserved bytes, which stay zero because ByteBuffer.allocate zero-fills.
		bb.position(bb.position() + 2);
		bb.putShort(dataFilter);
		bb.putShort(mtCount);
		bb.putShort(mtOffset);
		bb.put(preset);
		bb.put(presetEventDay);
	}

	/**
	 * Each entry n asks for value kind n (0 avg, 1 min, 2 max, 3 count, 4 sumCount, 5 sumSquare) and
	 * sets bit n. A null or empty filter sends 0, which asks for all kinds.
	 */
	private static short getDataFilterBitMask(int[] dataFilter) {
		short mask = 0;
		if (dataFilter != null) {
			// Example: {0, 2} gives 1 | 4 = 5, avg and max. Compound assignment narrows to short,
			// so kinds above 15 set no bit.
			for (int kind : dataFilter)
				mask |= 1 << kind;
		}
		return mask;
	}
}
