/*
 * Reads a file from a start offset, either as fixed-size chunks by index or as an absolute byte
 * range, and computes the CRC16 of the region. open returns null when the file is missing or
 * cannot be opened. setChunkSize must come before setSizeLimit, which divides by chunkSize. The
 * size limit, held as an absolute endOffset, caps computeCrc, readChunk, getLength and
 * getChunkCount; readRange ignores both startOffset and limit. close should be called last, as the
 * other methods use the open file.
 */
package com.caltenex.transfer;

import com.caltenex.ble.util.ByteUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileChunkReader {

    private static final int UNSET = -1;

    private static final String READ_MODE = "r";
    private static final int BUFFER_SIZE = 4 * 1024;

    private RandomAccessFile randomAccessFile;

    private int startOffset;
    /**
     * UNSET means the region runs from startOffset to the end of the file.
     */
    private int sizeLimit = UNSET;
    private int chunkSize;
    private int chunkCount;
    private int endOffset;

    /**
     * @param file        待读文件
     * @param startOffset 起始偏移量
     */
    private FileChunkReader(File file, int startOffset) {
        this.startOffset = startOffset;

        try {
            randomAccessFile = new RandomAccessFile(file, READ_MODE);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure randomAccessFile stays null, which open checks to return null instead of
            // a reader.
            close();
        }
    }

    public static FileChunkReader open(File file, int startOffset) {
        if (file == null || !file.exists()) {
            return null;
        }

        FileChunkReader fileChunkReader = new FileChunkReader(file, startOffset);
        if (fileChunkReader.randomAccessFile == null) {
            return null;
        } else {
            return fileChunkReader;
        }
    }

    public int computeCrc() {
        try {
            randomAccessFile.seek(startOffset);
            int position = startOffset;

            int bufferCrc = Crc16Utils.INIT_CRC;
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;

            while ((bytesRead = randomAccessFile.read(buffer)) != -1) {
                byte[] currentBuffer = null;

                // With a limit, reading stops once position reaches endOffset, and the buffer that
                // crosses it is trimmed; with startOffset 0 and limit 5000, the second read keeps
                // only 904 of its bytes.
                if (UNSET != sizeLimit) {
                    if (endOffset <= position) {
                        break;
                    }

                    if (endOffset < (position + BUFFER_SIZE)) {
                        currentBuffer = new byte[endOffset - position];
                    }
                }

                // A full 4096-byte read is used directly; a short read at end of file or a trimmed
                // buffer is copied into an array of its own length.
                if (bytesRead == BUFFER_SIZE && currentBuffer == null) {
                    currentBuffer = buffer;
                } else {
                    if (currentBuffer == null) {
                        currentBuffer = new byte[bytesRead];
                    }

                    System.arraycopy(buffer, 0, currentBuffer, 0, currentBuffer.length);
                }

                position += currentBuffer.length;

                // The two CRC bytes are turned back into an int and used as the seed for the next
                // buffer, chaining the CRC over the whole region in 4 KiB steps.
                byte[] bufferCrcBytes = Crc16Utils.calculateCrcBytes(currentBuffer, bufferCrc);
                bufferCrc = ByteUtils.twoBytes2int(
                        bufferCrcBytes[0],
                        bufferCrcBytes[1]
                );
            }

            return bufferCrc;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // -1 reports an I/O error.
        return -1;
    }

    /**
     * 按照分包大小映射出分包个数
     */
    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;

        try {
            // Floors the count; a remainder of 10000 bytes in 4096-byte chunks stores 2, and
            // getChunkCount adds one for the partial chunk. A chunkSize of 0 throws
            // ArithmeticException.
            chunkCount = (int) ((randomAccessFile.length() - startOffset) / chunkSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前读取的文件内容长度
     */
    public int getLength() {
        if (UNSET != sizeLimit) {
            return sizeLimit;
        }

        try {
            return (int) (randomAccessFile.length() - startOffset);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 读取指定的分包
     *
     * @param chunkIndex 分包索引
     */
    public byte[] readChunk(int chunkIndex) {
        byte[] buffer = null;

        try {
            int bytesRead;
            int currentChunkSize = chunkSize;

            // Chunk positions are relative to startOffset; with startOffset 100 and 4096-byte
            // chunks, index 2 starts at byte 8292.
            long currentPosition = startOffset + chunkIndex * currentChunkSize;

            if (UNSET != sizeLimit) {
                if (endOffset <= currentPosition) {
                    return null;
                }

                // The last chunk under a limit is trimmed; with limit 5000 from offset 0, index 1
                // returns 904 bytes and index 2 returns null.
                if (endOffset < currentPosition + currentChunkSize) {
                    currentChunkSize = (int) (endOffset - currentPosition);
                }
            }

            randomAccessFile.seek(currentPosition);

            byte[] byteBuffer = new byte[currentChunkSize];
            bytesRead = randomAccessFile.read(byteBuffer);
            // Any read shorter than chunkSize, including a trimmed last chunk, is copied into an
            // array of exactly bytesRead; end of file or an IOException gives null.
            if (bytesRead == chunkSize) {
                buffer = byteBuffer;
            } else if (bytesRead != -1) {
                buffer = new byte[bytesRead];
                System.arraycopy(byteBuffer, 0, buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    /**
     * 读取文件指定长度的内容
     *
     * @param offset 起始字节
     * @param length 读取长度
     */
    public byte[] readRange(int offset, int length) {
        try {
            // The offset is absolute in the file and not shifted by startOffset or checked against
            // the limit.
            randomAccessFile.seek(offset);

            int bytesRead;
            byte[] byteBuffer = new byte[length];
            bytesRead = randomAccessFile.read(byteBuffer);
            if (bytesRead == length) {
                return byteBuffer;
            } else if (bytesRead != -1) {
                byte[] buffer = new byte[bytesRead];
                System.arraycopy(byteBuffer, 0, buffer, 0, bytesRead);
                return buffer;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
        // chunkCount is floored as in setChunkSize, and endOffset turns the relative limit into an
        // absolute file position.
        this.chunkCount = sizeLimit / chunkSize;
        this.endOffset = sizeLimit + startOffset;
    }

    /**
     * 关闭文件流
     */
    public void close() {
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
                // Nulling the field makes a second close a no-op.
                randomAccessFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getChunkSize() {
        return chunkSize;
    }

    /**
     * 获取分包个数
     */
    public int getChunkCount() {
        // The stored count is floored, and one is added only for a trailing partial chunk. For
        // 10000 bytes in 4096-byte chunks this gives 3, for 8192 bytes 2.
        return getLength() % chunkSize == 0 ? chunkCount : chunkCount + 1;
    }

}
