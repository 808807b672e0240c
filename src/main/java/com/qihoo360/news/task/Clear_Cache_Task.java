/*
 * Deletes the files under Constants.SD_APP_DIR in the background while a progress dialog shows the
 * percentage done. The task first counts the files, then walks the tree again deleting them. It
 * publishes one step per file, and the dialog converts the steps into a percentage of the count.
 * Pausing the dialog clears isRunable, which makes both walks stop early. Completion and both
 * cancel paths dismiss the dialog and call ClearCallback.onClearDone.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;

import com.qihoo360.news.R;
import com.qihoo360.news.utils.Constants;
import com.qihoo360.news.utils.ProgressDialogHelper;

import java.io.File;

/**
 * 清理缓存
 */
public class Clear_Cache_Task extends BaseTask<String, Integer, Void> {
        private ProgressDialogHelper dialogHelper;
        /**
         * Running total of published steps, which is one per file the walk reached and tried to
         * delete.
         */
        private int progress;
        private int fileCount;
        private ClearCallback clearCallback;
        /**
         * Shared by the dialog's pause callback and both walks. Nothing in this class sets it back
         * to true once it is false.
         */
        private boolean isRunable=true;
        public Clear_Cache_Task(Context context,ClearCallback clearCallback){
            this.clearCallback=clearCallback;
            dialogHelper=new ProgressDialogHelper(context, context.getString(R.string.cache_clearing), new ProgressDialogHelper.OnPauseCallback() {
                @Override
                public void onPause() {
                    isRunable=false;
                }
            });
        }

        @Override
        protected void onPreExecute() {
            if(dialogHelper!=null){
                dialogHelper.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String path= Constants.SD_APP_DIR ;
            File file=new File(path);
            //总文件量
            fileCount=countFile(file);
            deleteDir(file);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(dialogHelper!=null){
                if(values!=null && values.length!=0){
                    progress+=values[0];
                    // Integer percent of the counted files. For example, with 40 files counted, 10
                    // steps give 10*100/40 = 25.
                    int px=progress*100/fileCount;
                    dialogHelper.updateProgress(px);
                }
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if(dialogHelper!=null){
                dialogHelper.dismiss();
            }
            if(clearCallback!=null){
                clearCallback.onClearDone();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(dialogHelper!=null){
                dialogHelper.dismiss();
            }
            if(clearCallback!=null){
                clearCallback.onClearDone();
            }
        }

        /**
         * This API 11 overload receives the result. Both cancel overloads do the same cleanup, so
         * the dialog closes whichever one is invoked.
         */
        @TargetApi(11)
        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            if(dialogHelper!=null){
                dialogHelper.dismiss();
            }
            if(clearCallback!=null){
                clearCallback.onClearDone();
            }
        }

        /**
         * Returns false once the task is paused and true for a null or missing path. Only files
         * are deleted, and each one publishes a step before its delete. A directory returns
         * whether all its children succeeded, and every child is still tried after a failure.
         */
        private boolean deleteDir(File dir) {
            if(!isRunable){
                return false;
            }
            if(dir==null||!dir.exists()){
                return true;
            }
            if (dir.isFile()) {
                publishProgress(1);
                return dir.delete();
            }else if(dir.isDirectory()){
                boolean success=true;
                File[] files=dir.listFiles();
                // listFiles can return null, and the directory is then treated as empty.
                if(files!=null){
                    for (File f:files) {
                        if(!deleteDir(f)){
                            success=false;
                        }
                    }
                }
                return success;
            }else{
                return true;
            }
        }

        /**
         * Follows the same walk as deleteDir so the total matches the steps published. A pause
         * during counting returns 0 for everything left, which makes the total smaller.
         */
        private int countFile(File dir) {
            if(!isRunable){
                return 0;
            }
            if(dir==null||!dir.exists()){
                return 0;
            }
            if (dir.isFile()) {
                return 1;
            }else if(dir.isDirectory()){
                int count=0;
                File[] files=dir.listFiles();
                if(files!=null){
                    for (File f:files) {
                        int tmpC=countFile(f);
                        count+=tmpC;
                    }
                }
                return count;
            }else{
                return 0;
            }
        }

        public interface ClearCallback{
            public void onClearDone();
        }
    }
