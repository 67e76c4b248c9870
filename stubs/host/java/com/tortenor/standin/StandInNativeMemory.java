package com.tortenor.standin;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for a device's native memory for Fresco's image pipeline: Fresco 1.10 keeps encoded
 * images in {@link NativeMemoryChunk}s, whose native methods live in libimagepipeline.so (absent on
 * a JVM). This Robolectric shadow backs each chunk with a Java byte array instead, and skips the
 * chunk class's static initializer (which loads that library).
 *
 * <p>Pointers are made-up addresses, one block per chunk with a gap after it, so the pipeline's
 * pointer arithmetic (base + offset) still lands in the right block.
 */
@Implements(NativeMemoryChunk.class)
public class StandInNativeMemory {
  private static final TreeMap<Long, byte[]> BLOCKS = new TreeMap<>();
  private static long nextAddress = 0x1000;

  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected static synchronized long nativeAllocate(int size) {
    long address = nextAddress;
    nextAddress += size + 0x1000L;
    BLOCKS.put(address, new byte[size]);
    return address;
  }

  @Implementation
  protected static synchronized void nativeFree(long address) {
    BLOCKS.remove(address);
  }

  @Implementation
  protected static synchronized void nativeCopyToByteArray(long address, byte[] dst, int dstOffset, int count) {
    Map.Entry<Long, byte[]> block = block(address);
    System.arraycopy(block.getValue(), (int) (address - block.getKey()), dst, dstOffset, count);
  }

  @Implementation
  protected static synchronized void nativeCopyFromByteArray(long address, byte[] src, int srcOffset, int count) {
    Map.Entry<Long, byte[]> block = block(address);
    System.arraycopy(src, srcOffset, block.getValue(), (int) (address - block.getKey()), count);
  }

  @Implementation
  protected static synchronized void nativeMemcpy(long dstAddress, long srcAddress, int count) {
    Map.Entry<Long, byte[]> dst = block(dstAddress);
    Map.Entry<Long, byte[]> src = block(srcAddress);
    System.arraycopy(src.getValue(), (int) (srcAddress - src.getKey()),
        dst.getValue(), (int) (dstAddress - dst.getKey()), count);
  }

  @Implementation
  protected static synchronized byte nativeReadByte(long address) {
    Map.Entry<Long, byte[]> block = block(address);
    return block.getValue()[(int) (address - block.getKey())];
  }

  private static Map.Entry<Long, byte[]> block(long address) {
    Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
    if (block == null || address > block.getKey() + block.getValue().length) {
      throw new IllegalStateException("no native memory at 0x" + Long.toHexString(address));
    }
    return block;
  }
}
