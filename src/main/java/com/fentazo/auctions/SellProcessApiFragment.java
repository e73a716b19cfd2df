package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.util.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Headless, retained fragment of the sell process that talks to the server: it uploads the
 * consignment's photos one after the other as they are taken, and submits the consignment. It
 * outlives the activity's recreation, so uploads keep running; results go to the attached
 * activity's Callbacks on the main thread.
 */
public class SellProcessApiFragment extends Fragment {

    public static final String TAG = SellProcessApiFragment.class.getSimpleName();

    /** getStatus(): nothing running (and the last uploads went through). */
    public static final int STATUS_IDLE = 0;
    /** getStatus(): photos are uploading. */
    public static final int STATUS_UPLOADING = 1;
    /** getStatus(): the consignment is being submitted. */
    public static final int STATUS_PROCESSING = 2;
    /** getStatus(): nothing running, but a photo upload failed. */
    public static final int STATUS_UPLOAD_FAILED = -1;

    public interface Callbacks {
        void onUploadStarted2(File imageFile);

        void onUploadProgress(File imageFile, long bytesTransferred, long totalByteCount);

        void onUploadFinished(File imageFile, String imageID);

        void onUploadError2(File imageFile, Exception e);

        void onConsignmentError2(Exception e);

        void onConsignmentSuccess2();
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<File, Future<?>> uploads = new HashMap<File, Future<?>>();
    private Callbacks callbacks;
    private final List<Delivery> held = new ArrayList<Delivery>();
    private final Set<File> failedUploads = new HashSet<File>();
    private boolean consigning;

    public static SellProcessApiFragment createInstance() {
        return new SellProcessApiFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = activity instanceof Callbacks ? (Callbacks) activity : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results that came while the activity was being recreated, once its views exist again.
        if (callbacks != null) {
            for (Delivery delivery : held) {
                delivery.to(callbacks);
            }
            held.clear();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
    }

    /** See the STATUS_ values. */
    public synchronized int getStatus() {
        if (consigning) {
            return STATUS_PROCESSING;
        }
        if (!uploads.isEmpty()) {
            return STATUS_UPLOADING;
        }
        return failedUploads.isEmpty() ? STATUS_IDLE : STATUS_UPLOAD_FAILED;
    }

    /** Queues the upload of a photo; the server's image id comes back in onUploadFinished. */
    public synchronized void uploadImage(final File imageFile) {
        failedUploads.remove(imageFile);
        final AuctionsApiServiceAdapter api = BaseApplication.getAppInstance().getApiService();
        deliver(new Delivery() {
            @Override
            public void to(Callbacks c) {
                c.onUploadStarted2(imageFile);
            }
        });
        uploads.put(imageFile, executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final String imageId = api.uploadConsignmentImage(imageFile);
                    finished(imageFile, false);
                    deliver(new Delivery() {
                        @Override
                        public void to(Callbacks c) {
                            c.onUploadProgress(imageFile, imageFile.length(), imageFile.length());
                            c.onUploadFinished(imageFile, imageId);
                        }
                    });
                } catch (final Exception e) {
                    finished(imageFile, true);
                    deliver(new Delivery() {
                        @Override
                        public void to(Callbacks c) {
                            c.onUploadError2(imageFile, e);
                        }
                    });
                }
            }
        }));
    }

    /** The photo was dropped from the consignment: an upload of it that has not started is cancelled. */
    public synchronized void deleteImage(File imageFile) {
        Future<?> upload = uploads.get(imageFile);
        if (upload != null && upload.cancel(false)) {
            uploads.remove(imageFile);
            deliver(new Delivery() {
                @Override
                public void to(Callbacks c) {
                    c.onUploadError2(imageFile, new InterruptedException("upload cancelled"));
                }
            });
        }
    }

    /** Submits the consignment (its image ids those of the uploaded photos). */
    public synchronized void consignItem(final ConsignmentRecord record) {
        consigning = true;
        final AuctionsApiServiceAdapter api = BaseApplication.getAppInstance().getApiService();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    api.consignItem(record);
                    consigned();
                    deliver(new Delivery() {
                        @Override
                        public void to(Callbacks c) {
                            c.onConsignmentSuccess2();
                        }
                    });
                } catch (final Exception e) {
                    consigned();
                    deliver(new Delivery() {
                        @Override
                        public void to(Callbacks c) {
                            c.onConsignmentError2(e);
                        }
                    });
                }
            }
        });
    }

    private synchronized void finished(File imageFile, boolean failed) {
        uploads.remove(imageFile);
        if (failed) {
            failedUploads.add(imageFile);
        }
    }

    private synchronized void consigned() {
        consigning = false;
    }

    private interface Delivery {
        void to(Callbacks callbacks);
    }

    /** Runs on the main thread, to the activity attached then; held while it is recreated. */
    private void deliver(final Delivery delivery) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null && isResumed()) {
                    delivery.to(callbacks);
                } else {
                    held.add(delivery);
                }
            }
        });
    }
}
