package com.cyvabex.cloud.lemon;

/**
 * Holder of one native int, filled in by calls that hand a number back through an argument. It
 * wraps the address from new_MtcNumber; delete() frees it once.
 */
public class MtcNumber {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * With cMemoryOwn false, delete() only forgets the address and never frees it, so the native int
   * stays with its owner.
   */
  protected MtcNumber(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MtcNumber obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MtcImJNI.delete_MtcNumber(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MtcNumber() {
    this(MtcImJNI.new_MtcNumber(), true);
  }
}
