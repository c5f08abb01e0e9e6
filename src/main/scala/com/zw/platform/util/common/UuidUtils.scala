/*
 * Converts a UUID string into 16 big-endian bytes: the high 64 bits, then the low 64 bits.
 */
package com.zw.platform.util.common

import java.nio.ByteBuffer
import java.util.UUID

object UuidUtils {
  /** UUID字符串转16字节: 高64位在前, 低64位在后 */
  def getBytesFromStr(id: String): Array[Byte] = {
    // UUID.fromString throws IllegalArgumentException on a malformed string.
    val uuid = UUID.fromString(id)
    ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits).putLong(uuid.getLeastSignificantBits).array()
  }
}
