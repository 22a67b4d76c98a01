package com.cyvabex.cloud.lemon;

/**
 * Constants of the user URI helpers (MtcUser). The callers implement this interface but name none
 * of its members, so it holds none.
 */
public interface MtcUserConstants {
}
