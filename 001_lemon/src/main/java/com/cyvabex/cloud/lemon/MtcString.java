package com.cyvabex.cloud.lemon;

/**
 * Holder of one native string, filled in by calls that hand a string back through an argument. It
 * wraps the address from new_MtcString; delete() frees it once. The accessors use MtcImJNI's copies
 * of the MtcString entry points.
 */
public class MtcString {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MtcString(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MtcString obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MtcImJNI.delete_MtcString(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setValue(String value) {
    MtcImJNI.MtcString_value_set(swigCPtr, this, value);
  }

  public String getValue() {
    return MtcImJNI.MtcString_value_get(swigCPtr, this);
  }

  public MtcString() {
    this(MtcImJNI.new_MtcString(), true);
  }
}
