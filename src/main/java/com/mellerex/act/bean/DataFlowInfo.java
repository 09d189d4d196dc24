/*
 * Describes one plan with used and total flow as floats; subPackageList nests entries of the same
 * type.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import java.util.List;

public class DataFlowInfo extends BaseDto {
    public String name;
    public int paymentMode;
    public float useFlow;
    public float totalFlow;
    public List<DataFlowInfo> subPackageList;
}
