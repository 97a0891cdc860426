package tasks;

import android.os.AsyncTask;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.PhotoData;

/**
 * Decodes the photos at the given paths off the main thread (preview and Base64 copy, see
 * PhotoData.getPhotoData). Paths that cannot be decoded are left out. The callback hears when
 * loading starts (to show progress) and gets the list at the end.
 */
public class PhotoLoader extends AsyncTask<ArrayList<String>, Void, ArrayList<PhotoData>> {

    public interface Callback {
        void onStarted();

        void onLoaded(ArrayList<PhotoData> photos);
    }

    /**
     * Its callers show progress in onLoadFailed, which is therefore called when loading starts.
     */
    public interface PhotoLoadCallback {
        void onPhotosLoaded(ArrayList<PhotoData> photos);

        void onLoadFailed();
    }

    private final Callback callback;
    private final PhotoLoadCallback photoLoadCallback;

    public PhotoLoader(Callback callback) {
        this.callback = callback;
        this.photoLoadCallback = null;
    }

    public PhotoLoader(PhotoLoadCallback callback) {
        this.callback = null;
        this.photoLoadCallback = callback;
    }

    static ArrayList<PhotoData> load(ArrayList<String> paths) {
        ArrayList<PhotoData> result = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                PhotoData photo = PhotoData.getPhotoData(path);
                if (photo != null) {
                    result.add(photo);
                }
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) callback.onStarted();
        if (photoLoadCallback != null) photoLoadCallback.onLoadFailed();
    }

    @Override
    protected ArrayList<PhotoData> doInBackground(ArrayList<String>... params) {
        return load(params.length > 0 ? params[0] : null);
    }

    @Override
    protected void onPostExecute(ArrayList<PhotoData> photos) {
        if (callback != null) callback.onLoaded(photos);
        if (photoLoadCallback != null) photoLoadCallback.onPhotosLoaded(photos);
    }
}
