package com.cyvabex.cloud.lemon;

/**
 * Opaque pointer to a native callback void (*)(const char *, void *, int, int, int).
 * Java never reads it; getCPtr hands the raw address to native code.
 */
public class SWIGTYPE_p_f_p_q_const__char_p_void_int_int_int__void {
  private transient long swigCPtr;

  /**
   * futureUse is ignored, and only the raw callback address is stored.
   */
  protected SWIGTYPE_p_f_p_q_const__char_p_void_int_int_int__void(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_p_q_const__char_p_void_int_int_int__void() {
    swigCPtr = 0;
  }

  /**
   * A null wrapper yields 0, the same address the no-argument constructor stores.
   */
  protected static long getCPtr(SWIGTYPE_p_f_p_q_const__char_p_void_int_int_int__void obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
