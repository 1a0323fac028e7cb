package net.java.games.jogl;

import java.awt.image.DataBuffer;
import java.nio.ByteBuffer;

/** Class which can be used to stuff a ByteBuffer into a DataBuffer
    used by a java.awt.image.BufferedImage to enable it to be used for
    offscreen rendering with the mesa3d library. */

public class ByteBufferDataBuffer extends DataBuffer {
  /**
   * Backing store for every element; getData() returns this same buffer, not a copy.
   */
  ByteBuffer data;

  public ByteBufferDataBuffer(ByteBuffer data, int size) {
    super(DataBuffer.TYPE_BYTE, size);

    this.data = data;
  }

  public ByteBuffer getData() {
    return data;
  }

  public int getElem(int i) {
    return data.get(i + offset) & 0xff;
  }

  /**
   * The bank argument is ignored because there is only one bank. The index is shifted by the
   * inherited offset, which this constructor leaves at 0.
   */
  public int getElem(int bank, int i) {
    return data.get(i + offset) & 0xff;
  }

  public void setElem(int i, int val) {
    data.put(i + offset, (byte) val);
  }

  public void setElem(int bank, int i, int val) {
    data.put(i + offset, (byte) val);
  }
}
