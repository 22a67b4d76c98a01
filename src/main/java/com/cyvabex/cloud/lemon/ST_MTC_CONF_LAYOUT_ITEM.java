package com.cyvabex.cloud.lemon;

/**
 * One item of a conference layout (participant id, position, size and name), a native struct.
 * It wraps the address from new_ST_MTC_CONF_LAYOUT_ITEM;
 * delete() frees it once.
 */
public class ST_MTC_CONF_LAYOUT_ITEM {
  private transient long swigCPtr;
  /**
   * True only for objects built by the public constructor. delete() frees native memory only when
   * this is set.
   */
  protected transient boolean swigCMemOwn;

  protected ST_MTC_CONF_LAYOUT_ITEM(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ST_MTC_CONF_LAYOUT_ITEM obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears ownership before the native free and zeroes the pointer, so a second call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MtcConfJNI.delete_ST_MTC_CONF_LAYOUT_ITEM(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ST_MTC_CONF_LAYOUT_ITEM() {
    this(MtcConfJNI.new_ST_MTC_CONF_LAYOUT_ITEM(), true);
  }
}
