/*
 * Fetches one image URL on an AsyncTask. The worker thread reads the whole body into memory,
 * optionally publishing percent progress, then decodes it into a Bitmap. The UI thread passes each
 * progress value to the listener given at construction, and then either the Bitmap or an
 * ImageError. Each download call starts its own task, so overlapping calls all report to the same
 * listener. The error field links the two threads: it is set when doInBackground returns null and
 * read in onPostExecute.
 */
package connectivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image in the background and reports progress, the image or the error to its
 * listener on the UI thread.
 */
public class ImageDownloader {

    public interface OnImageLoaderListener {
        void onError(ImageError error);

        void onProgressChange(int percent);

        void onComplete(Bitmap result);
    }

    public static class ImageError extends Exception {
        public ImageError(String message) {
            super(message);
        }
    }

    private OnImageLoaderListener listener;

    public ImageDownloader(OnImageLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * With displayProgress the listener hears the share downloaded, in percent, as it grows.
     */
    public void download(final String imageUrl, final boolean displayProgress) {
        new AsyncTask<Void, Integer, Bitmap>() {
            // Written only on the worker thread and read by onPostExecute after doInBackground has
            // returned; both null returns below set it first, so onError receives this task's own
            // error.
            private ImageError error;

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    int length = connection.getContentLength();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, read);
                            // getContentLength gives -1 when the size is unknown, so progress is
                            // published only for a known length; for 8192 bytes, the first
                            // 4096-byte read publishes 100*4096/8192 = 50.
                            if (displayProgress && length > 0) {
                                publishProgress(100 * bytes.size() / length);
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                    // decodeByteArray returns null for bytes it cannot decode; the null is still
                    // returned so that onPostExecute takes the error branch.
                    if (bitmap == null) {
                        error = new ImageError("Not an image: " + imageUrl);
                    }
                    return bitmap;
                } catch (IOException e) {
                    error = new ImageError(e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onProgressChange(values[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    listener.onError(error);
                } else {
                    listener.onComplete(bitmap);
                }
            }
        }.execute();
    }
}
