package com.cyvabex.cloud.lemon;

/**
 * Opaque pointer to a native float.
 * Java never reads it; getCPtr hands the raw address to native code.
 */
public class SWIGTYPE_p_float {
  private transient long swigCPtr;

  /**
   * futureUse is ignored, and nothing here frees the pointed-to float.
   */
  protected SWIGTYPE_p_float(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_float() {
    swigCPtr = 0;
  }

  /**
   * A null wrapper maps to address 0.
   */
  protected static long getCPtr(SWIGTYPE_p_float obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
