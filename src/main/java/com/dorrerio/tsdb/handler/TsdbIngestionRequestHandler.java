package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.dto.ingestion.MetricGroupDto;
import com.dorrerio.tsdb.dto.ingestion.TsdbIngestionRequestDto;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TsdbIngestionRequestHandler {

	private static final Logger log = LogManager.getLogger();

	private ByteBuffer bb;

	private TsdbIngestionRequestDto reqDto;

	public TsdbIngestionRequestHandler(TsdbIngestionRequestDto reqDto) {
		this.reqDto = reqDto;
	}

	public ByteBuffer getBb() {
		return bb;
	}

	public void setBb(ByteBuffer bb) {
		this.bb = bb;
	}

	public TsdbIngestionRequestDto getReqDto() {
		return reqDto;
	}

	public void setReqDto(TsdbIngestionRequestDto reqDto) {
		this.reqDto = reqDto;
	}

	/**
	 * Any failure while building, including overflow of the 64000-byte buffer, is rethrown as
	 * TSDBException 500/114.
	 */
	public ByteBuffer createByteBuffer() throws TSDBException {

		try {
		int packetSize = writeDataBuffer();

		// The 4-byte length field excludes itself, as in the tree request.
		bb.putInt(0, packetSize - 4);
		/* Preparing ByteBuffer of required size */
		bb.flip();// writing ByteBuffer

		if (log.isDebugEnabled()) {
			log.debug("msgSize: {}", packetSize);
			log.debug("bb.position: {}", bb.position());
		}
		}
		catch(Exception e){
			log.error("Exception has occurred during Create Byte Buffer Method",e);
			 throw new TSDBException(TSDBErrorCode.HTTP_CODE_500,TSDBErrorCode.TSDB_REQUEST_PARSE_CODE,TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE,
					 "Exception in Create Byte Buffer: "+e.getMessage(),e);
		}

		return bb;
	}

	/* Write all the data on to the byte buffer */
	private int writeDataBuffer() {

		bb = ByteBuffer.allocate(64000).order(ByteOrder.LITTLE_ENDIAN);

		// first write the header
		TSDBUtils.writeMsgHeader(bb, 0, (byte) 3, (byte) 0, (short) 0, 10, reqDto);

		// The group count is cast to short, and the count field and the check for var data both
		// use this truncated value.
		short mgsSize = (short) reqDto.getMgs().size();
		// write group c operation specific data
		writeOpData(mgsSize);

		// write var data
		if (mgsSize > 0)
			writeVarMgsData();

		return bb.position();
	}

	private void writeOpData(short mgsSize) {

		// write meta tags len in bytes
		byte clientIdLen = (byte) (reqDto.getClientId().getBytes(StandardCharsets.UTF_8).length + 1); // gtLen
		bb.put(clientIdLen);

		// write app id len
		byte appIdLen = (byte) (reqDto.getAppId().getBytes(StandardCharsets.UTF_8).length + 1); // paLen
		bb.put(appIdLen);

		// write group count
		bb.putShort(mgsSize);

	}

	/**
	 * The per-group field order here (id, freq, counts, tags, subject, ids, data, percentiles) is
	 * the wire layout. Reordering it breaks the receiver.
	 */
	private void writeVarMgsData() {

		// write var data for client id and app id
		TSDBUtils.writeVarDataForClientAndAppId(bb, reqDto.getClientId(), reqDto.getAppId());

		// Client and app id are written once, and then each group follows back to back.
		reqDto.getMgs().forEach(mtGroup -> {

			// write group id
			bb.putInt(mtGroup.getMgId());
			// write frequency
			bb.putShort(mtGroup.getFreq().shortValue());
			// write # of metrics
			bb.putShort((short) mtGroup.getMtIds().size());
			// write is percentile
			bb.put(mtGroup.getIsPercentile());
			// write global tags
			TSDBUtils.encodeNullTerminatedStringToShort(bb, mtGroup.getGlobalTag());
			// write local tags
			TSDBUtils.encodeNullTerminatedStringToShort(bb, mtGroup.getLocalTag());
			// write metric attributes
			TSDBUtils.encodeNullTerminatedStringToShort(bb, mtGroup.getAttr());

			// A group without a subject writes no subject level byte at all.
			Optional.ofNullable(mtGroup.getSubject()).ifPresent(subject -> {

				// write subject level
				byte subLevelCount = (byte) subject.getTags().size();
				bb.put(subLevelCount);

				subject.getTags().forEach(tag -> {
					TSDBUtils.encodeNullTerminatedString(bb, tag.getKey());
					TSDBUtils.encodeNullTerminatedString(bb, tag.getValue());
					// The tag mode is always 1 here, unlike the tree request, which sends each
					// tag's own mode.
					bb.put((byte) 1);

				});
			});

			// write metric ids
			if (mtGroup.getMtIds().size() > 0) {

				try {
					writeMtIds(mtGroup);
					writeGlbMtIds(mtGroup);

				} catch (TSDBException e) {
					throw new IllegalArgumentException("Error writing metric IDs", e);
				}

			}

			// write data points
			int dataLen = mtGroup.getData().size();
			bb.putInt(dataLen);
			mtGroup.getData().forEach(bb::putDouble);

			// write Base64 encoded percentile data
			if (mtGroup.getIsPercentile() > 0) {
				byte[] decodedString = Base64.getDecoder().decode(mtGroup.getPercentileData());
				bb.putInt(decodedString.length);
				bb.put(decodedString);

			}

		});

	}

	private void writeMtIds(MetricGroupDto mtGroup) throws TSDBException {

		for (int i = 0; i < mtGroup.getMtIds().size(); i++) {

			bb.putInt(mtGroup.getMtIds().get(i));
		}
	}

	/**
	 * Each metric id gets a 24-byte slot. Missing or short lists use the default string for the
	 * remaining positions.
	 */
	private void writeGlbMtIds(MetricGroupDto mtGroup) throws TSDBException {
		try {
			for (int i = 0; i < mtGroup.getMtIds().size(); i++) {
				String glbMtId = "000000000000000000000000000000000000000000000000";

				if(mtGroup.getGlbMtIds() != null && !mtGroup.getGlbMtIds().isEmpty() &&  i < mtGroup.getGlbMtIds().size())
					glbMtId = mtGroup.getGlbMtIds().get(i);
				
					// The skip after the put pads shorter ids to 24 bytes. A 20-byte id skips 4
					// bytes, and these stay zero because the buffer is freshly allocated.
					byte[] byteArr = TSDBUtils.hexStringToByteArray(glbMtId);
					bb.put(byteArr);

					if (byteArr.length > 24) {
						throw new TSDBException(TSDBErrorCode.HTTP_CODE_400, TSDBErrorCode.TSDB_REQUEST_PARSE_CODE, TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE,
								"Global Metric ID Byte Array exceeds 24 bytes");
					}

					// pad each global metric id to 24 bytes
					bb.position(bb.position() + (24 - byteArr.length));

				
			}
		} catch (Exception e) {
			// Every failure here, the size check included, surfaces as 500/150.
			throw new TSDBException(500, 150, "Invalid metricId", "Error occurred while writing Global Metric IDs", e);
		}
	}

} // end of class
