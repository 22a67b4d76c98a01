package com.cyvabex.cloud.lemon;

/**
 * Constants of the call settings database (MtcCallDb). The callers name none of its members, so it
 * holds none.
 */
public interface MtcCallDbConstants {
}
