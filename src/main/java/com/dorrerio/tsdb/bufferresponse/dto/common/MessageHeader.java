/*
 * Holds the fields of a message header as plain mutable values, with getters, setters and a
 * toString for logging. Nothing here reads or writes bytes, so callers fill in and read each field
 * themselves.
 */
package com.dorrerio.tsdb.bufferresponse.dto.common;

public class MessageHeader {

  private int messageSize; 
  private short opcode;    
  private byte version;    
  private int reserved;           
  /**
   * These initializers run before either constructor body. The no-arg constructor then resets
   * flags to 0 but leaves flags2 at -1.
   */
  private byte flags=-1;    
  private short flags2= -1;     
  private long corelationId; 
  private short offLineFileCount;    
  private int txNameOffset;       
  private int tr;      
  
  
  /**
   * A header built this way has every field at 0 except flags2 and tr, which are -1.
   */
  public MessageHeader(){
    messageSize = 0;
    opcode = 0;
    version = 0;
    flags = 0;
    corelationId = 0;
    offLineFileCount = 0;
    txNameOffset=0;
    reserved = 0;
    tr = -1;
  }
 
 /**
  * The argument order differs from the field order: flags comes before corelationId, reserved
  * after offLineFileCount, and flags2 last, after tr. Several arguments share a type, so swapped
  * values still compile.
  */
 public MessageHeader(int messageSize,short opcode,byte version,byte flags, long corelationId, short offLineFileCount, int reserved,
                      int txNameOffset, int tr,short flags2)
  {
    this.messageSize = messageSize;
    this.opcode = opcode;
    this.version = version;
    this.flags= flags;
    this.corelationId = corelationId;
    this.offLineFileCount = offLineFileCount;
    this.reserved = reserved;
    this.txNameOffset = txNameOffset;
    this.tr = tr;
    this.flags2 = flags2;
  }

public int getMessageSize() {
	return messageSize;
}

public void setMessageSize(int messageSize) {
	this.messageSize = messageSize;
}

public short getOpcode() {
	return opcode;
}

public void setOpcode(short opcode) {
	this.opcode = opcode;
}

public byte getVersion() {
	return version;
}

public void setVersion(byte version) {
	this.version = version;
}

public int getReserved() {
	return reserved;
}

public void setReserved(int reserved) {
	this.reserved = reserved;
}

public byte getFlags() {
	return flags;
}

public void setFlags(byte flags) {
	this.flags = flags;
}

public long getCorelationId() {
	return corelationId;
}

public void setCorelationId(long corelationId) {
	this.corelationId = corelationId;
}

public short getOffLineFileCount() {
	return offLineFileCount;
}

public void setOffLineFileCount(short offLineFileCount) {
	this.offLineFileCount = offLineFileCount;
}

public int getTxNameOffset() {
	return txNameOffset;
}

public void setTxNameOffset(int txNameOffset) {
	this.txNameOffset = txNameOffset;
}

public int getTr() {
	return tr;
}

public void setTr(int tr) {
	this.tr = tr;
}

public short getFlags2() {
  return flags2;
}

public void setFlags2(short flags2) {
  this.flags2 = flags2;
}

/**
 * Prints reserved after txNameOffset, not in the order the fields are declared.
 */
@Override
public String toString() {
	StringBuilder builder = new StringBuilder();
	builder.append("MessageHeader [messageSize=");
	builder.append(messageSize);
	builder.append(", opcode=");
	builder.append(opcode);
	builder.append(", version=");
	builder.append(version);
	builder.append(", flags=");
	builder.append(flags);
	builder.append(", corelationId=");
	builder.append(corelationId);
	builder.append(", offLineFileCount=");
	builder.append(offLineFileCount);
	builder.append(", txNameOffset=");
	builder.append(txNameOffset);
	builder.append(", reserved=");
	builder.append(reserved);
	builder.append(", tr=");
	builder.append(tr);
	builder.append(", flags2=");
	builder.append(flags2);
	builder.append("]");
	return builder.toString();
}


}
