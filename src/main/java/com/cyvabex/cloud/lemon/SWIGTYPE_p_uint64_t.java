package com.cyvabex.cloud.lemon;

/**
 * Opaque pointer to a native uint64_t.
 * Java never reads it; getCPtr hands the raw address to native code.
 */
public class SWIGTYPE_p_uint64_t {
  private transient long swigCPtr;

  /**
   * futureUse is ignored, and nothing here frees the pointed-to value.
   */
  protected SWIGTYPE_p_uint64_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_uint64_t() {
    swigCPtr = 0;
  }

  /**
   * A null wrapper maps to address 0.
   */
  protected static long getCPtr(SWIGTYPE_p_uint64_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
