package tasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.PhotoData;

/**
 * Decodes the photos at the given paths off the main thread, like PhotoLoader. Its caller shows
 * progress in onPhotosError, which is therefore called when loading starts.
 */
public class PhotoLoadTask extends AsyncTask<ArrayList<String>, Void, ArrayList<PhotoData>> {

    public interface Callback {
        void onPhotosLoaded(ArrayList<PhotoData> photos);

        void onPhotosError();
    }

    private final Callback callback;

    public PhotoLoadTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPhotosError();
    }

    @Override
    protected ArrayList<PhotoData> doInBackground(ArrayList<String>... params) {
        return PhotoLoader.load(params.length > 0 ? params[0] : null);
    }

    @Override
    protected void onPostExecute(ArrayList<PhotoData> photos) {
        callback.onPhotosLoaded(photos);
    }
}
