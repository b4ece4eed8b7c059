/*
 * Runs long tasks for the app on a new background thread each time, then reports back through
 * AppData.sendCommand. A caller fills a ThreadFuncParam with a task type, an optional progress
 * flag, a folder path and the command to send when done. start copies it into a fresh AppThread,
 * so the worker reads its own copy. The thread either loads the play list and app settings, or
 * scans one folder for files the decoder can open and adds the new ones to the play list. For the
 * scan, the count of added files goes in the result command's second parameter.
 */
package jp.gr.java_conf.appdev.main;

import java.io.File;

import jp.gr.java_conf.appdev.audiolib.DefAudio;
import jp.gr.java_conf.appdev.common.Def;
import jp.gr.java_conf.appdev.common.ResGetter;
import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.playlist.PlayData;
import jp.gr.java_conf.appdev.settings.data.ItemListApp;

public class ThreadFunc
{
    /**
     * Plain holder for one task request; its fields are public and set directly by the start
     * helpers.
     */
    public class ThreadFuncParam
    {
        public int      mType;
        public int      mCommandType;
        public int      mCommandParam1;
        public int      mCommandParam2;
        public Object   mCommandParamObj;
        public boolean  mShowProgress;
        public String   mPath;

        public ThreadFuncParam()
        {
            mPath   = null;
            setDefault();
        }

        /**
         * Resets every field, including mPath, so the constructor and copy start from the same
         * zeroed state.
         */
        public void setDefault()
        {
            mType   =
            mCommandType   =
            mCommandParam1 =
            mCommandParam2 = 0;

            mCommandParamObj = null;
            mShowProgress   = false;
            mPath           = null;
        }

        /**
         * A null param leaves this object at its defaults. mCommandParamObj is copied as a
         * reference, so the caller and the worker share that object.
         */
        public void copy(ThreadFuncParam param)
        {
            setDefault();
            if (param != null) {
                mType = param.mType;
                mCommandType    = param.mCommandType;
                mCommandParam1  = param.mCommandParam1;
                mCommandParam2  = param.mCommandParam2;
                mCommandParamObj = param.mCommandParamObj;
                mShowProgress   = param.mShowProgress;
                mPath           = param.mPath;
            }
        }
    }


    /**
     * One instance per task; it must receive its parameters through setThreadFuncParam before
     * start, since run reads only its own copy.
     */
    public class AppThread extends Thread
    {
        private ThreadFuncParam mThreadFuncParam    = new ThreadFuncParam();
        private boolean mExecute    = false;

        public void setThreadFuncParam(ThreadFuncParam param)
        {
            mThreadFuncParam.copy(param);
        }

        public void run()
        {
            mExecute    = true;
            // With no AppData, nothing runs and no completion command is sent.
            if (mAppData != null) {
                if (mThreadFuncParam.mShowProgress) {
                    // Progress is shown before the task and hidden after it on the same thread, so
                    // the 0 message always follows the 1 message.
                    mAppData.sendCommand(Def.COMMAND_SHOWPROGRESS, 1, R.string.loading);
                }
                switch (mThreadFuncParam.mType) {
                    case    Def.THREADFUNC_INITAPP:
                        initApp();
                        break;

                    case    Def.THREADFUNC_SEARCHANDADDDSD:
                        // The search result is written into param2 here so that the completion
                        // command below carries the number of files added.
                        mThreadFuncParam.mCommandParam2 = searchAndAddDsd();
                        break;
                }
                if (mThreadFuncParam.mShowProgress) {
                    mAppData.sendCommand(Def.COMMAND_SHOWPROGRESS, 0);
                }
                // The completion command is sent after the progress is hidden, with whatever
                // param1, param2 and object the request carried.
                if (mThreadFuncParam.mCommandType != Def.COMMAND_UNKNOWN) {
                    mAppData.sendCommand(mThreadFuncParam.mCommandType,
                            mThreadFuncParam.mCommandParam1,
                            mThreadFuncParam.mCommandParam2,
                            mThreadFuncParam.mCommandParamObj, 1);
                }
            }
            mExecute    = false;
        }

        /**
         * Loads the play list first, then the app settings, both on the worker thread before
         * COMMAND_INITAPP2 is sent.
         */
        public void initApp()
        {
            mAppData.getPlayListMgr().load();
            mAppData.getItemListApp().load();
        }

        /**
         * Only direct children of mPath are examined; the isFile test skips subdirectories instead
         * of descending into them. It returns 0 when the path is null, is not a directory or
         * cannot be listed.
         */
        public int searchAndAddDsd()
        {
            int found   = 0;
            if (mThreadFuncParam.mPath != null) {
                File dir    = new File(mThreadFuncParam.mPath);
                if (dir.isDirectory()) {
                    // ディレクトリ直下のファイルを検索
                    File[] fileArray = dir.listFiles();
                    if( fileArray == null ){
                        return  found;
                    }
                    for( File f : fileArray ) {
                        if (f != null) {
                            if (f.isFile()) {
                                // A zero handle means the decoder could not open the file, so the
                                // file is skipped; any nonzero handle is closed below.
                                long    handle  = mAppData.getDsdDecMgr().open(f.getAbsolutePath(), 16);
                                if (handle != 0) {
                                    // A file already in the play list, matched by absolute path,
                                    // is not added again, but its handle is still closed.
                                    if (mAppData.getPlayListMgr().searchByDataId(f.getAbsolutePath()) < 0)
                                    {
                                        // 見つからなかった場合
                                        try {
                                            int     pcmSampleRate  = mAppData.getDsdDecMgr().getPcmSampleRate(handle);
                                            long    totalSamples   = mAppData.getDsdDecMgr().getPcmTotalSamples(handle);
                                            int     pcmChannels    = mAppData.getDsdDecMgr().getPcmChannels(handle);
                                            PlayData dataPlay   = new PlayData();
                                            {
                                                dataPlay.mPathSrc   = f.getAbsolutePath();
                                                dataPlay.mDsdChannel    = mAppData.getDsdDecMgr().getPcmChannels(handle);
                                                dataPlay.mDsdSampleRate = mAppData.getDsdDecMgr().getDsdSampleRate(handle);
                                                // Length in milliseconds from the PCM sample count
                                                // and rate: for example, 441000 samples at 44100 Hz
                                                // gives 1000.0 * 441000 / 44100 = 10000 ms.
                                                dataPlay.mLengthMs      = (long) (1000.0 * totalSamples / pcmSampleRate);
                                                dataPlay.mDsdFormat     = mAppData.getDsdDecMgr().getDsdFileFormat(handle);
                                                // The output type comes from the user setting for
                                                // the file's DSD rate class, with WAV 44.1 kHz
                                                // 16-bit as the default; a rate outside the three
                                                // classes uses that default without reading any
                                                // setting.
                                                int   sampleRate    = ResGetter.getDsdType(dataPlay.mDsdSampleRate);
                                                switch(sampleRate)
                                                {
                                                    case    DefAudio.DSDSAMPLERATE_28:
                                                        dataPlay.mOutputSetting.mDstType   =
                                                                mAppData.getItemListApp().getValueInt(ItemListApp.SETTING_DSD28DEC, Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT);
                                                        break;
                                                    case    DefAudio.DSDSAMPLERATE_56:
                                                        dataPlay.mOutputSetting.mDstType   =
                                                                mAppData.getItemListApp().getValueInt(ItemListApp.SETTING_DSD56DEC, Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT);
                                                        break;
                                                    case    DefAudio.DSDSAMPLERATE_112:
                                                        dataPlay.mOutputSetting.mDstType   =
                                                                mAppData.getItemListApp().getValueInt(ItemListApp.SETTING_DSD112DEC, Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT);
                                                        break;
                                                    default:
                                                        dataPlay.mOutputSetting.mDstType   =
                                                                Def.DSD_DEC_SETTING_WAV_44100HZ_16BIT;
                                                        break;
                                                }
                                                // The output folder comes from the settings and
                                                // falls back to the scanned folder.
                                                dataPlay.mOutputSetting.mPathDst    =
                                                        mAppData.getItemListApp().getValueString(ItemListApp.SETTING_DSTFOLDER, mThreadFuncParam.mPath);

                                                mAppData.getPlayListMgr().add(dataPlay);
                                                found++;
                                            }

                                        }catch (Exception e) {
                                            ;
                                        }
                                    }
                                    mAppData.getDsdDecMgr().close(handle);
                                }
                            }
                        }
                    }
                    try {
                        // Pauses one second after each directory scan, whether or not any files
                        // were found; an interruption is ignored.
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                        ;
                    }
                    // The play list is saved only when at least one file was added.
                    if (found > 0) {
                        mAppData.getPlayListMgr().save();
                    }
                }
            }
            return  found;
        }


    };

    private AppData mAppData    = null;

    public ThreadFunc(AppData appData)
    {
        mAppData    = appData;
    }

    /**
     * Each call starts a new thread, so two calls can run at the same time and share AppData and
     * its managers.
     */
    public void start(ThreadFuncParam param)
    {
        AppThread   appThread   = new AppThread();

        appThread.setThreadFuncParam(param);
        appThread.start();
    }

    /**
     * Loads without a progress display and sends COMMAND_INITAPP2 once loading is done.
     */
    public void startInitApp()
    {
        ThreadFuncParam param   = new ThreadFuncParam();
        param.mType =  Def.THREADFUNC_INITAPP;
        param.mCommandType  = Def.COMMAND_INITAPP2;
        start(param);
    }

    /**
     * Shows progress during the scan and sends COMMAND_UPDATEPLAYLIST, whose second parameter is
     * the number of files added.
     */
    public void startAddDsd(String path)
    {
        ThreadFuncParam param   = new ThreadFuncParam();
        param.mType =  Def.THREADFUNC_SEARCHANDADDDSD;
        param.mCommandType  = Def.COMMAND_UPDATEPLAYLIST;
        param.mShowProgress = true;
        param.mPath = path;
        start(param);
    }
}
