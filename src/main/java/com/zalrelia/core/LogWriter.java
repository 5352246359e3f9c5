/*
 * Streams fixed-size records into a file after a 248-byte header that starts as a placeholder and
 * is rewritten by close with the final count and end offset. append and close are synchronized
 * because they share the file position, offset and recordCount.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * Writes samples to a log file as they arrive: [append] writes one record in place and
 * [close] rewrites the header with the final record count and end offset.
 */
public final class LogWriter {
   public final RandomAccessFile file;
   public long offset;
   public final ByteBuffer buffer;
   public volatile long startTime;
   public int recordCount;
   public boolean closed;

   public LogWriter(File file, long startTime) throws IOException {
      super();
      this.startTime = startTime;
      this.file = new RandomAccessFile(file, "rw");
      // 85 bytes is one whole record: 4 + 4 + 2 + 2 + 73.
      this.buffer = ByteBuffer.allocate(85).order(ByteOrder.LITTLE_ENDIAN);
      this.offset = 248L;
      // Truncates any existing file before writing the zero-count header.
      this.file.setLength(0L);
      this.file.write(this.buildHeader(0, 0L));
   }

   public final synchronized void append(long timeMillis, byte[] frame) throws IOException {
      // Records passed after close are dropped without error.
      if (this.closed) {
         return;
      }

      ((Buffer)this.buffer).clear();
      long recordSize = 85;
      // Record: offset of the following record, timestamp, two fixed tags, then 73 payload bytes.
      this.buffer.putInt((int)(this.offset + recordSize)).putInt((int)timeMillis);
      this.buffer.putShort((short)2).putShort((short)101);
      // frame must hold at least 73 bytes or put throws; any extra bytes are ignored.
      this.buffer.put(frame, 0, 73);
      this.file.seek(this.offset);
      this.file.write(this.buffer.array());
      this.offset += recordSize;
      this.recordCount++;
   }

   public final synchronized void close() throws IOException {
      if (!this.closed) {
         this.closed = true;
         try {
            this.file.seek(0L);
            this.file.write(this.buildHeader(this.recordCount, this.offset));
         } finally {
            // The file is closed even if the header rewrite fails.
            this.file.close();
         }
      }
   }

   public final byte[] buildHeader(int count, long finalOffset) {
      ByteBuffer b = ByteBuffer.allocate(248).order(ByteOrder.LITTLE_ENDIAN);
      b.putInt(3);
      b.putInt(248);
      b.putInt((int)(finalOffset + 1L));
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(this.startTime);
      // Calendar fields use the default time zone; the month is made 1-based and the day of week
      // becomes Sunday 0 through Saturday 6.
      b.putShort((short)cal.get(1));
      b.putShort((short)(cal.get(2) + 1));
      b.putShort((short)(cal.get(7) - 1));
      b.putShort((short)cal.get(5));
      b.putShort((short)cal.get(11));
      b.putShort((short)cal.get(12));
      b.putShort((short)cal.get(13));
      b.putShort((short)cal.get(14));
      b.putLong(0L);
      b.putInt(count);
      b.putInt(4);
      // The fixed fields take 40 bytes, so the template must fit in the remaining 208; unused
      // bytes stay zero.
      b.put(RecordFile.template);
      byte[] header = b.array();
      Intrinsics.checkNotNullExpressionValue(header, "array(...)");
      return header;
   }
}
