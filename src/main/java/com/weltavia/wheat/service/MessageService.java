/*
 * Runs voice downloads for bound clients. A client gets the TaskBinder from onBind and uses it to
 * queue a download per softID, cancel one, or register a progress listener. Each queued
 * VoiceDownLoadTask stays in voiceMap under its softID until a client's stopTask or the task
 * itself removes it, so the same softID can be queued again only after that removal. The map is
 * used from the main thread and from task worker threads, which is why add and remove are
 * synchronized on the service.
 */
package com.weltavia.wheat.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;

public class MessageService extends Service {
    private HashMap<String, VoiceDownLoadTask> voiceMap = new HashMap<String, VoiceDownLoadTask>();
    private TaskBinder binder = new TaskBinder();
    private OnProgressChangedListener listener;

    public MessageService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("robin", "绑定服务====");
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i("robin", "创建服务====");
        super.onCreate();
    }

    private void setOnBaseProgreeChangedListener(OnProgressChangedListener listener1) {
        this.listener = listener1;
    }

    /**
     * A softID already in the map is ignored, so a second request for it starts nothing, even when
     * the url differs.
     */
    private synchronized void addBaseVoiceTask(String softID, String url) {
        if (!voiceMap.containsKey(softID)) {
            VoiceDownLoadTask task = new VoiceDownLoadTask(this, url, softID);
            voiceMap.put(softID, task);
            task.execute();
        }
    }


    public synchronized void removeVoiceBaseTask(String softID) {
        if (voiceMap.containsKey(softID)) {
            VoiceDownLoadTask task = voiceMap.get(softID);
            // Only a RUNNING task is interrupted; the map entry is dropped whatever the task's
            // status.
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
            voiceMap.remove(softID);
        }
    }

    public void publishBaseProgress(String softID, int percentProgress) {
        // Progress is dropped when no listener has been registered.
        if (listener != null) {
            listener.publishProgess(softID, percentProgress);
        }
    }

    public interface OnProgressChangedListener {
        public void publishProgess(String softID, int percentProgress);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("robin", "解除绑定服务====");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("robin", "开启服务===");
        return super.onStartCommand(intent, flags, startId);
    }

    public class TaskBinder extends Binder {
        public void stopTask(String softID) {
            removeVoiceBaseTask(softID);
        }

        public void setOnProgreeChangedListener(
                OnProgressChangedListener listener) {
            setOnBaseProgreeChangedListener(listener);
        }

        public void addVoiceTask(String softID, String url) {
            addBaseVoiceTask(softID, url);
        }
    }
}
