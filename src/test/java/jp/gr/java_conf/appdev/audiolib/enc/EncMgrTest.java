package jp.gr.java_conf.appdev.audiolib.enc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import jp.gr.java_conf.appdev.tools.BinaryFileRW;

@RunWith(RobolectricTestRunner.class)
public class EncMgrTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] pcm(int bytes) {
        byte[] data = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    @Test
    public void writesWaveHeaderAndData() throws Exception {
        File file = new File(tmp.getRoot(), "out.wav");
        byte[] data = pcm(6000);
        EncMgr enc = new EncMgr();
        assertTrue(enc.open(file.getPath(), 2, 176400, 24, EncMgr.FORMAT_WAVE));
        assertTrue(enc.write(Arrays.copyOfRange(data, 0, 3000)));
        assertTrue(enc.write(Arrays.copyOfRange(data, 3000, 6000)));
        assertTrue(enc.close());

        byte[] wav = Files.readAllBytes(file.toPath());
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 6000, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(36 + 6000, b.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));
        assertEquals(2, b.getShort(22));
        assertEquals(176400, b.getInt(24));
        assertEquals(176400 * 2 * 3, b.getInt(28));
        assertEquals(6, b.getShort(32));
        assertEquals(24, b.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(6000, b.getInt(40));
        assertArrayEquals(data, Arrays.copyOfRange(wav, 44, wav.length));
    }

    /** A rate WAVE has no field for, a disk that takes no header or no data, and a search for a chunk. */
    @Test
    public void waveOutputReportsWhatItCannotWrite() throws Exception {
        EncMgr enc = new EncMgr();
        assertFalse(enc.open(new File(tmp.getRoot(), "a.wav").getPath(), 2, 16000, 16, EncMgr.FORMAT_WAVE));
        assertFalse(enc.open("/dev/full", 2, 44100, 16, EncMgr.FORMAT_WAVE));
        assertFalse(enc.isOpen());
        // the file goes away after its header is out
        assertTrue(enc.open(new File(tmp.getRoot(), "b.wav").getPath(), 2, 44100, 16, EncMgr.FORMAT_WAVE));
        WaveFileMgr.WaveFile wave = ReflectionHelpers.getField(enc, "mWaveFile");
        WaveFileMgr.WaveFile.HandleFile handle = ReflectionHelpers.getField(wave, "mHandleFile");
        BinaryFileRW.close(handle.mHandle);
        assertFalse(enc.write(pcm(4)));

        // the chunks inside RIFF are found, and a missing one ends the search at the end of the file
        WaveFileMgr.WaveFile file = new WaveFileMgr.WaveFile();
        assertTrue(file.createFile(new File(tmp.getRoot(), "c.wav").getPath(), new WaveFileMgr.WAVEFILEFORMAT(2, 44100, (short) 16)));
        assertEquals(4, file.writeData(pcm(4)));
        assertEquals(16, file.seekChunk("fmt "));
        assertEquals(0L, (long) CompletableFuture.supplyAsync(() -> file.seekChunk("LIST")).get(10, TimeUnit.SECONDS));
    }

    @Test
    public void writesOggVorbisStream() throws Exception {
        File file = new File(tmp.getRoot(), "out.ogg");
        EncMgr enc = new EncMgr();
        assertTrue(enc.open(file.getPath(), 1, 22050, 16, EncMgr.FORMAT_VORBIS));
        byte[] data = new byte[22050 * 2];
        for (int i = 0; i < data.length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 22050.0));
            data[i * 2] = (byte) s;
            data[i * 2 + 1] = (byte) (s >> 8);
        }
        assertTrue(enc.write(data));
        assertTrue(enc.close());

        byte[] ogg = Files.readAllBytes(file.toPath());
        assertEquals("OggS", new String(ogg, 0, 4, "US-ASCII"));
        // The first page holds the Vorbis identification header.
        int header = 27 + (ogg[26] & 0xff);
        assertEquals("\u0001vorbis", new String(ogg, header, 7, "ISO-8859-1"));
        ByteBuffer b = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, ogg[header + 11]);
        assertEquals(22050, b.getInt(header + 12));
    }
}
