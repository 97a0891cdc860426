package tasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.PhotoData;

/**
 * Prepares photos for sending: decodes each path into PhotoData (with its Base64 JPEG) off the
 * main thread. The listener hears onFinished first (the preparation is over) and then gets the
 * photos in onSuccess, where the callers go on to send them.
 */
public class PhotoUploadTask extends AsyncTask<ArrayList<String>, Void, ArrayList<PhotoData>> {

    public interface PhotoUploadListener {
        void onSuccess(ArrayList<PhotoData> photos);

        void onFinished();
    }

    private final PhotoUploadListener listener;

    public PhotoUploadTask(PhotoUploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<PhotoData> doInBackground(ArrayList<String>... params) {
        return PhotoLoader.load(params.length > 0 ? params[0] : null);
    }

    @Override
    protected void onPostExecute(ArrayList<PhotoData> photos) {
        listener.onFinished();
        listener.onSuccess(photos);
    }
}
