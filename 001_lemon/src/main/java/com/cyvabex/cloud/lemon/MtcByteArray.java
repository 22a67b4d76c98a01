package com.cyvabex.cloud.lemon;

/**
 * Holder of a native byte buffer: data is its raw address, size its length and value its contents
 * as a Java array. It wraps the address from new_MtcByteArray; delete() frees it once. The accessors
 * use MtcImJNI's copies of the MtcByteArray entry points.
 */
public class MtcByteArray {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MtcByteArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MtcByteArray obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MtcImJNI.delete_MtcByteArray(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setData(long value) {
    MtcImJNI.MtcByteArray_data_set(swigCPtr, this, value);
  }

  public long getData() {
    return MtcImJNI.MtcByteArray_data_get(swigCPtr, this);
  }

  public void setSize(long value) {
    MtcImJNI.MtcByteArray_size_set(swigCPtr, this, value);
  }

  public long getSize() {
    return MtcImJNI.MtcByteArray_size_get(swigCPtr, this);
  }

  public void setValue(byte[] value) {
    MtcImJNI.MtcByteArray_value_set(swigCPtr, this, value);
  }

  public byte[] getValue() {
    return MtcImJNI.MtcByteArray_value_get(swigCPtr, this);
  }

  public MtcByteArray() {
    this(MtcImJNI.new_MtcByteArray(), true);
  }
}
