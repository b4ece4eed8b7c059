/*
 * Plays 8- or 16-bit mono or stereo PCM through a streaming AudioTrack. Data can go straight to
 * write, or through a PCMBufferMgr that a background output thread drains by passing this instance
 * to popAndPlay. A caller opens the track, sizes the buffer with initPlayOutputThread, starts the
 * output thread, and then hands buffers to push, which waits until the newest one has been taken.
 * stopPlayOutputThread and close end playback. The buffer manager is shared between the pushing
 * thread and the output thread, and push locks on it.
 */
package jp.gr.java_conf.appdev.player;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import jp.gr.java_conf.appdev.audiolib.PCMBufferMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class PCMPlay
{
	private AudioTrack  mAudioTrack  = null;
	private PCMBufferMgr mPCMBufferMgr = null;
	private PlayOutputThread mPlayOutputThread = null;

	/**
	 * Builds the track with the AudioFormat/AudioAttributes constructor on API 21 and up, or with
	 * the stream-type constructor below that, using the smallest buffer getMinBufferSize reports,
	 * and then starts playback. It returns false, after releasing any previously open track, when
	 * the format is rejected, construction throws or play throws. The buffer manager is created on
	 * the first call and reset on every call, even when the call fails.
	 */
	public boolean  open(int sampleingRate, int channelNum, int bitNum)
	{
		AudioTrack      track = null;
		int             minBufSize;

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			AudioFormat af = createAdioFormat(sampleingRate, channelNum, bitNum);
			if(af == null){
				close();
				return false;
			}
			minBufSize  =  AudioTrack.getMinBufferSize(sampleingRate, af.getChannelMask(),af.getEncoding() );
			try{
				track = new AudioTrack( createAudioAttributes(), af, minBufSize, AudioTrack.MODE_STREAM, 0);
			}catch(Exception e){
				ToolDbg.logout("Exception!  " + e);
				track = null;
			}

		}else{
			// API21未満の場合
			int channelConfig   =  0;
			// Channel counts other than 1 or 2 leave 0 here, and bit depths other than 8 or 16
			// leave -1 below; both are passed on unchanged, and any exception from the constructor
			// is caught.
			if (channelNum == 2)
				channelConfig       =  AudioFormat.CHANNEL_OUT_STEREO;
			else if(channelNum == 1)
				channelConfig       =  AudioFormat.CHANNEL_OUT_MONO;

			int     audioFormat         =  -1;
			if (bitNum == 16)
				audioFormat         =  AudioFormat.ENCODING_PCM_16BIT;
			else if (bitNum == 8)
				audioFormat         =  AudioFormat.ENCODING_PCM_8BIT;

			minBufSize  =  AudioTrack.getMinBufferSize(sampleingRate, channelConfig, audioFormat);
			try{
				track = new AudioTrack( AudioManager.STREAM_MUSIC, sampleingRate,
						channelConfig, audioFormat, minBufSize, AudioTrack.MODE_STREAM);
			}catch(Exception e){
				ToolDbg.logout("Exception! " + e);
				track = null;
			}
		}

		if(mPCMBufferMgr == null) mPCMBufferMgr = new PCMBufferMgr();
		mPCMBufferMgr.reset();

		if(track != null){
			mAudioTrack = track;
			try{
				mAudioTrack.play();
			}catch(Exception e){

				close();
				return false;
			}
			return true;
		}
		close();
		return false;
	}

	public boolean close()
	{
		if(mAudioTrack != null){
			try{
				mAudioTrack.stop();
			}catch(Exception e){
			}
			// Exceptions from stop are ignored so that release still runs. Returns true only when
			// a track was open.
			mAudioTrack.release();
			mAudioTrack = null;
			return true;
		}
		return false;
	}

	/**
	 * In stream mode this write blocks until the track accepts the data. It does nothing when no
	 * track is open, and exceptions are swallowed.
	 */
	public void write(byte[] data, int length)
	{
		if(mAudioTrack != null){
			try{
				mAudioTrack.write(data, 0, length );
			}catch(Exception e){
			}
		}
	}

	private AudioAttributes createAudioAttributes()
	{
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			final AudioAttributes.Builder attribBuilder = new AudioAttributes.Builder();
			return attribBuilder.build();
		}
		return null;
	}

	/**
	 * Returns null for a bit depth other than 8 or 16, a channel count other than 1 or 2, below
	 * API 21, or when the builder throws, for example on a sample rate it refuses.
	 */
	private AudioFormat createAdioFormat(int sampleingRate, int channnelNum, int bitNum)
	{
		int     enc = 0;
		if(bitNum == 16)
			enc = AudioFormat.ENCODING_PCM_16BIT;
		else if(bitNum == 8)
			enc = AudioFormat.ENCODING_PCM_8BIT;
		else	return null;

		int     channelConfig   =  0;
		if (channnelNum == 2)
			channelConfig       =  AudioFormat.CHANNEL_OUT_STEREO;
		else if(channnelNum == 1)
			channelConfig       =  AudioFormat.CHANNEL_OUT_MONO;
		else	return null;

		AudioFormat retFormat = null;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			AudioFormat.Builder formatBuilder = new AudioFormat.Builder();
			try{
				retFormat = formatBuilder.setSampleRate(sampleingRate)
						.setEncoding(enc)
						.setChannelMask(channelConfig)
						.build();
			}catch(Exception e){
				ToolDbg.logout("createAdioFormat : Exception! " + e);
			}
		}
		return retFormat;
	}

	/**
	 * open must have run first, since that is where the buffer manager is created.
	 */
	public boolean initPlayOutputThread(int bufferSize)
	{
		mPCMBufferMgr.allocBuf(bufferSize);
		return true;
	}

	public boolean isExecutePlayOutputThread()
	{
		// mQuitFlag makes this false as soon as stopPlayOutputThread is called, even while run is
		// still finishing its current pass.
		if(mPlayOutputThread != null && mPlayOutputThread.mExecute == true && !mPlayOutputThread.mQuitFlag)
			return true;
		return false;
	}

	public void startPlayOutputThread()
	{
		if(isExecutePlayOutputThread() == false){
			mPlayOutputThread = new PlayOutputThread();
			// Counts as running from here, so a push that comes before run() starts still waits.
			mPlayOutputThread.mExecute = true;
			mPlayOutputThread.start();

		}

	}

	public void stopPlayOutputThread()
	{
		if(mPlayOutputThread != null)
			mPlayOutputThread.mQuitFlag = true;
	}

	/**
	 * While the output thread runs, waits until it has taken and written the buffer, so the ring
	 * never overwrites a queued one and the caller keeps pace with the device.
	 */
	public void push(byte[] buffer)
	{
		synchronized(mPCMBufferMgr){
			mPCMBufferMgr.push(buffer);
			// Waits while the newest slot is still marked enabled, rechecking every 10 ms, and
			// gives up once the output thread is stopped, so a stop releases a waiting push.
			while(isExecutePlayOutputThread() && mPCMBufferMgr.mPCMBuffferList.get(mPCMBufferMgr.mMostNewIndex).mEnable){
				try{
					mPCMBufferMgr.wait(10);
				}catch(Exception e){
				}
			}
		}
	}

	/**
	 * PCMデータ出力用スレッド
	 *
	 */
	private class PlayOutputThread extends Thread
	{
		public volatile boolean mExecute = false;
		public volatile boolean mQuitFlag = false;

		@Override
		public void run() {
			mExecute = true;

			// mQuitFlag is read only between passes. After a pass where popAndPlay returns true
			// the thread sleeps 5 ms, otherwise 50 ms, so an idle queue is polled less often.
			while(!mQuitFlag){
				boolean ret = mPCMBufferMgr.popAndPlay(PCMPlay.this);
				if(ret){
					sleeping(5);
				}else{
					sleeping(50);
				}
			}

			mExecute = false;
		}

		private void sleeping(long timeMsec)
		{
			if( timeMsec > 0 ){
				try{
					Thread.sleep(timeMsec);
				}catch(Exception e){
				}
			}
		}
	}

}
