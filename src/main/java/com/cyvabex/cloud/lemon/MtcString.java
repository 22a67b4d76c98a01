package com.cyvabex.cloud.lemon;

/**
 * Holder of one native string, filled in by calls that hand a string back through an argument. It
 * wraps the address from new_MtcString; delete() frees it once.
 */
public class MtcString {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * With cMemoryOwn false, delete() drops the address without freeing it, which leaves the native
   * string with whoever owns it.
   */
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

  public MtcString() {
    this(MtcImJNI.new_MtcString(), true);
  }
}
