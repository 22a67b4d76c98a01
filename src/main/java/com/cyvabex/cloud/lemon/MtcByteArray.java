package com.cyvabex.cloud.lemon;

/**
 * Holder of a native byte buffer: data is its raw address, size its length and value its contents
 * as a Java array. It wraps the address from new_MtcByteArray; delete() frees it once.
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
        // Ownership is dropped before the native free, so if delete_MtcByteArray throws, a later
        // delete() cannot free the same address again.
        swigCMemOwn = false;
        MtcImJNI.delete_MtcByteArray(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MtcByteArray() {
    this(MtcImJNI.new_MtcByteArray(), true);
  }
}
