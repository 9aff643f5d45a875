package com.dorrerio.tsdb.handler;

import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;
import com.dorrerio.tsdb.dto.SLO.SLOConfigurationDTO;
import com.dorrerio.tsdb.dto.SLO.SLOCorrection;
import com.dorrerio.tsdb.dto.SLO.SLOSummaryRequestDTO;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the little-endian request buffer for an SLO summary call. The buffer and the opcode,
 * viewBy and preset fields are reset on every call to createByteBuffer.
 */
public class SLOSummaryRequestHandler {

	private static final Logger log = LogManager.getLogger(SLOSummaryRequestHandler.class);

	private ByteBuffer bb;
	private short opcode;
	private int viewBy;
	private byte preset;
	private int msgSize;
	private SLOSummaryRequestDTO reqDTO;

	public SLOSummaryRequestHandler(SLOSummaryRequestDTO reqDTO) 
	{
		this.reqDTO=reqDTO;
	}

	/**
	 * Opcode, viewBy and preset are taken from the argument. The body is written from the DTO
	 * given to the constructor.
	 */
	public ByteBuffer createByteBuffer(SLOSummaryRequestDTO reqDTO) throws TSDBException 
	{
		try {

			if(log.isDebugEnabled())log.debug("Data Request DTO: {}",reqDTO);
			
			// Must run first, because it allocates the buffer that everything after it writes
			// into.
			this.init(reqDTO);

			//Write data buffer
			this.setMsgSize(this.writeDataBuffer(bb));

			//PUT 4 Byte Message Size (Total Message size excluding 4 bytes)
			bb.putInt(0, msgSize - 4);

			//Flip the buffer
			bb.flip();

			if(log.isDebugEnabled())log.debug("under createByteBuffer: messageSize: {}, msgType: {}", this.getMsgSize(),this.getOpcode());

			// The buffer is flipped, so position is 0 and limit is the message length, with the
			// 4-byte size prefix included.
			return bb;
		} 
		catch (Exception e) {
			
			log.error(" SLo Summary call request dto {} ",new Gson().toJson(reqDTO));
			
			// Any failure ends up here, including overflow of the 64000-byte buffer or a bad phase
			// number, and is rethrown as 500/114.
			throw new TSDBException(TSDBErrorCode.HTTP_CODE_500,TSDBErrorCode.TSDB_REQUEST_PARSE_CODE,TSDBErrorCode.TSDB_REQUEST_PARSE_MESSAGE,"Exception has occured in createByteBuffer method" + e.getMessage(), e);
		}
	}

	private void init(SLOSummaryRequestDTO reqDTO)
	{
		// Fixed capacity. A request whose SLO ids, configs and corrections go past 64000 bytes
		// throws BufferOverflowException.
		bb = ByteBuffer.allocate(64000);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		this.setOpcode(reqDTO.getOpType());
		// getDuration() must not be null, here and in writeDataBuffer.
		this.setViewBy(reqDTO.getDuration().getViewBy());
		this.setPreset(TSDBUtils.findPreset(reqDTO.getDuration()));
	}
	
	private int writeDataBuffer(ByteBuffer bb) throws TSDBException {

		Duration duration = reqDTO.getDuration();
		boolean isSubjects2Bytes = TSDBSocketConfiguration.SUBJECT_FIELD_2_BYTES;
		// Header version is 4 when subject fields are 2 bytes, otherwise 2
		int version = 2;
		if(isSubjects2Bytes)
			version = 4;
		// Writing starts at offset 0, and bytes 0-3 are later overwritten with the size prefix.
		TSDBUtils.writeMsgHeader(bb, 0, (byte) version, (byte) 0, (short) 0, 10, reqDTO);
		/*
		1. starttime  - 4 Byte int
		2. endtime 4 byte
		* 3. viewBy 4 byte Int 
		* 4. phase id 2 byte
		* 5. Reserved 2 Byte
		* 6. data filter, metric count, metric offset 2 byte each
		* 7. preset 1 byte, event day 1 byte
		 * */
		this.writeDataOpSpecT(bb, duration.getSt(),duration.getEt(),this.getViewBy(),reqDTO.getTr(), (short)0,(short)0, (short)0,this.getPreset(),(byte)1,(short)0,duration.getPreset());
		
		bb.put(reqDTO.getTime_window()); // 1byte
		
		/*
        Each agg_mode entry (0, 1 or 2) sets bit 1, 2 or 4 of the flag.
        If custom_duration = true, bit 8 is set as well.
         */
		byte flags = getFlagsBitMask(reqDTO.getAgg_mode(),reqDTO.isCustom_duration());  // 1Byte
		bb.put(flags);
		
		// A null list is sent as a count of 0. The count is cast to short, so only the low 16 bits
		// of the size are kept.
		if(reqDTO.getSlos() !=null ){
			bb.putShort((short) reqDTO.getSlos().size()); //numslo 
		}
		else{
			bb.putShort((short) 0); //numslo 
		}
		
		if(reqDTO.getSlos() !=null && reqDTO.getSlos().size() >0)
		{
			for(int i =0;i<reqDTO.getSlos().size();i++){
				
				SLOConfigurationDTO configDto = reqDTO.getSlos().get(i); //slo_config
				if(configDto != null){
					
					String id = configDto.getId();
					// A null id goes out as a single zero byte.
					if(id !=null)
						TSDBUtils.encodeNullTerminatedString(bb, id); //id_len long
					else
						bb.put((byte) 0); //null terminated 
					
					String config = configDto.getConfig(); // 4 + config_len
					if(config !=null ){
						// Length is the byte count in the platform default charset, not the
						// character count. For example, "abc" gives 3.
						int strLength = config.getBytes().length;
						bb.putInt(strLength); //config_len
						bb.put(config.getBytes()); //config_len long String Bytes
					}
					else{
						bb.putInt(0); //config_len
					}
					
					// Each correction takes 12 bytes: an 8-byte double start followed by a 4-byte
					// int duration. A null list is sent as a count of 0.
					if(configDto.getCorrections() !=null){
						bb.putShort((short) configDto.getCorrections().size()); //num_corrections
						for(int j=0;j<configDto.getCorrections().size();j++){
							
							SLOCorrection corrections = configDto.getCorrections().get(j) ;
							if(corrections !=null ){ 
								double st = corrections.getSt(); // 8 Byte
								int dur = corrections.getDuration(); //4 Byte
								bb.putDouble(st);
								bb.putInt(dur);
							}
						}
					}
					else{
						bb.putShort((short) 0); //num_corrections
					}
				}
			}
		}
			
		// Writing began at 0, so the position is the total message length.
		return bb.position();
	}
	
	/**
	 * Writes the 24-byte fixed block: 4+4+4 for times and viewBy, 2 for phase, 2 reserved, 2+2+2
	 * for filter, count and offset, then 1+1 for preset and event day. presetName must not be
	 * null.
	 */
	private ByteBuffer writeDataOpSpecT(ByteBuffer bb, long startTime, long endTime, int viewBy,int tr, short dataFilter, short mtCount, short mtOffset,byte preset,byte presetEventDay,short limit,String presetName)
	{
		// Milliseconds are truncated to seconds, so 90500 becomes 90. Values past
		// Integer.MAX_VALUE seconds wrap when cast to int.
		int sTime = (int)(startTime/1000);
		int eTime = (int)(endTime/1000);
		
		if(log.isDebugEnabled())log.debug("sTime after dividing by 1000: {}, eTime after dividing by 1000: {}", sTime,eTime);
		
		//1. Start Time 4 Byte int
		if(log.isTraceEnabled())log.trace("before sTime position: {}",bb.position());
		bb.putInt(sTime);

		//2. End Time   4 Byte int
		if(log.isTraceEnabled())log.trace("before eTime position: {}",bb.position());
		bb.putInt(eTime);
		if(log.isTraceEnabled())log.trace("after eTime position: {}",bb.position());
		
		//3. viewBy 4 Byte int
		bb.putInt(viewBy);
		
		//3.1 Phase Id 2 Byte int
		if(presetName.startsWith("PHASE") && presetName.split("_").length >= 3)
		{
			String[] presetArr = presetName.split("_");
			if(presetArr != null && presetArr.length  >= 3)
			{
				// Phase id comes from the last "_" segment, so "PHASE_A_7" gives 7. A non-numeric
				// segment throws NumberFormatException.
				short phaseID = Short.parseShort(presetArr[presetArr.length - 1]);
				System.out.println("Phase Id11111111111111111111111111111111111111 = "+phaseID);
				bb.putShort(phaseID);
				// Skips the 2 reserved bytes. They stay zero because allocate() zero-fills the
				// buffer.
				bb.position(bb.position()+2);
			}
		}
		else
		{
			bb.putShort((short) 0);
			bb.position(bb.position()+2);
		}
		
		//4. 2 Byte Data Filter - bitmask
		if(log.isDebugEnabled())log.debug("Bit masked Data filter: {}",dataFilter);
		bb.putShort(dataFilter);
		
		//5. Metric Count 2 Byte uint
		bb.putShort(mtCount);
		
		//6. Metric Offset 2 Byte uint
		bb.putShort(mtOffset);
		
		//7. preset 1 byte
		if(log.isTraceEnabled())log.trace("before preset: {}",bb.position());
		if(log.isDebugEnabled())log.debug("preset: {}",preset);
		bb.put(preset);
		if(log.isTraceEnabled())log.trace("after preset: {}",bb.position());

		bb.put(presetEventDay);

		return bb;
	}
	
	public short getOpcode() {
		return opcode;
	}

	public void setOpcode(short opcode) {
		this.opcode = opcode;
	}
	
	public int getViewBy() {
		return viewBy;
	}

	public void setViewBy(int viewBy) {
		this.viewBy = viewBy;
	}

	public byte getPreset() {
		return preset;
	}

	public void setPreset(byte preset) {
		this.preset = preset;
	}

	public int getMsgSize() {
		return msgSize;
	}

	public void setMsgSize(int msgSize) {
		this.msgSize = msgSize;
	}
	
	/**
	 * Builds the flag byte from the aggregation modes and the custom duration switch.
	 */
	private byte getFlagsBitMask(List<Byte> agg_mode, boolean custom_duration) {
		
		// Bit for agg_mode value 0, 1 or 2. For example, [0,2] with custom_duration gives 1|4|8 =
		// 13, and duplicate entries change nothing.
		int[] bitMask= {1,2,4};
		byte bitValue=0;
		// An entry outside 0-2, or a null entry, fails the request.
		try {
			if(agg_mode != null){
				
			for(int i=0;i<agg_mode.size();i++) {
				
 				int index = agg_mode.get(i);
				bitValue |= bitMask[index];
			}
			}
			if(custom_duration)
				bitValue |= 8;
			
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid agg_mode " + agg_mode, e);
		}
		
		return bitValue;
	}
	
	
}
