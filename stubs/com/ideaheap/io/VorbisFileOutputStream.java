// Replacement for the com.ideaheap.io Vorbis encoder (served by no registry): writes an Ogg
// Vorbis file from interleaved 16-bit samples by handing the encoding to Debian's oggenc
// (package vorbis-tools), which reads raw little-endian PCM from its standard input.
package com.ideaheap.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class VorbisFileOutputStream {

    private final Process mProcess;
    private final OutputStream mPcmOut;

    public VorbisFileOutputStream(String fileName, VorbisInfo info) throws IOException {
        int quality = Math.max(0, Math.min(10, Math.round(info.quality * 10)));
        ProcessBuilder builder = new ProcessBuilder("oggenc", "-Q", "-r", "-B", "16",
                "-C", Integer.toString(info.channels), "-R", Integer.toString(info.sampleRate),
                "-q", Integer.toString(quality), "-o", fileName, "-");
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        mProcess = builder.start();
        mPcmOut = new BufferedOutputStream(mProcess.getOutputStream());
    }

    public void write(short[] samples) throws IOException {
        write(samples, 0, samples.length);
    }

    public void write(short[] samples, int offset, int length) throws IOException {
        for (int i = offset; i < offset + length; i++) {
            mPcmOut.write(samples[i] & 0xff);
            mPcmOut.write((samples[i] >> 8) & 0xff);
        }
    }

    public void close() throws IOException {
        mPcmOut.close();
        try {
            if (mProcess.waitFor() != 0) {
                throw new IOException("oggenc failed with " + mProcess.exitValue());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
