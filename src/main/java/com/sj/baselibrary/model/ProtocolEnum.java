package com.sj.baselibrary.model;

/**
 * The drone families the app speaks to; SJBaseApplication.protocol holds the one in use.
 */
public enum ProtocolEnum {
    SJ, HACK_FLY, FEI_SHA
}
