package com.cyvabex.cloud.lemon;

/**
 * Opaque pointer to a native callback int (*)(int, int, struct tagMTC_CONF_LAYOUT_ITEM [], int, int).
 * Java never reads it; getCPtr hands the raw address to native code.
 */
public class SWIGTYPE_p_f_int_int_a___struct_tagMTC_CONF_LAYOUT_ITEM_int_int__int {
  private transient long swigCPtr;

  /**
   * futureUse is ignored and only the address is kept. This wrapper never frees it.
   */
  protected SWIGTYPE_p_f_int_int_a___struct_tagMTC_CONF_LAYOUT_ITEM_int_int__int(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_int_int_a___struct_tagMTC_CONF_LAYOUT_ITEM_int_int__int() {
    swigCPtr = 0;
  }

  /**
   * A null wrapper yields address 0, and so does one built by the no-argument constructor.
   */
  protected static long getCPtr(SWIGTYPE_p_f_int_int_a___struct_tagMTC_CONF_LAYOUT_ITEM_int_int__int obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
