package com.dorrerio.tsdb.dto.tree;

public class TagAttr
{
}
