package com.dorrerio.tsdb.bufferresponse.dto.tree;

public class TreeVarMember
{
}
