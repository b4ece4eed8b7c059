// Replacement for the com.ideaheap.io Vorbis encoder (served by no registry): the stream's format.
// quality runs from 0.0 to 1.0.
package com.ideaheap.io;

public class VorbisInfo {

    public int channels = 2;
    public int sampleRate = 44100;
    public float quality = 0.5F;
}
