/*
 * Uploads the .xml files from the app cache directory as one zip, sent as a multipart POST to a
 * fixed FileUpload path under a blackbox root URL. prepareExecute builds the zip and records which
 * .xml files went into it in mZipFile and mScanFiles. setPostingEntity attaches that zip as the
 * body. fillResult deletes zips named upload-…zip and the recorded files named scan-…xml from the
 * cache. If there is nothing to zip or zipping throws, prepareExecute returns false; no
 * authentication and no extra headers are used.
 */
package com.belralix.uscan.control.webclient.serviceoperation;

import android.util.Log;

import com.google.gson.Gson;
import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationAdapterBase;
import com.belralix.uscan.control.webclient.ServiceOperationException;
import com.belralix.uscan.control.webclient.ServiceOperationParameters;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.ServiceOperationUriBuilder;
import com.belralix.uscan.control.webclient.entity.Empty;
import com.belralix.uscan.util.DateUtils;
import com.belralix.uscan.util.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class UploadBlackBoxOperation extends ServiceOperationAdapterBase<Empty, Empty> {



    private static final String TAG = UploadBlackBoxOperation.class.getCanonicalName();

    /**
     * Set by prepareExecute and read by setPostingEntity; it is null when no .xml files were found
     * or an IOException occurred.
     */
    private File mZipFile;

    /**
     * The .xml files that were put into mZipFile.
     */
    private File[] mScanFiles;

    public UploadBlackBoxOperation() {

    }

    @Override
    public int getOperationId() {
        return getId();
    }

    @Override
    public ServiceOperationAdapter<Empty, Empty> create() {
        return new UploadBlackBoxOperation();
    }

    @Override
    protected void buildParameters(ServiceOperationUriBuilder ub, ServiceOperationParameters<Empty> parameters) throws ServiceOperationException {

        String blackboxroot = parameters.getContext().getString(R.string.webclient_blackbox_root);
        // The root is joined directly to api/FileUpload and replaces the whole URI, so it needs
        // its own trailing slash.
        ub.setUri(blackboxroot + "api/FileUpload");
    }

    @Override
    protected ServiceOperationResult<Empty> initializeOperationResult() {
        
        ServiceOperationResult<Empty> result = new ServiceOperationResult<Empty>();
        result.setData(new Empty());
        return result;
    }

    @Override
    protected void fillResult(String responseJSON, ServiceOperationResult<Empty> result, Gson gson) throws ServiceOperationException {

        // Uses the same cache directory that the zip was written to and the scan files were read
        // from.
        File cacheDir = getManager().getContext().getCacheDir();
        cleanAll(cacheDir);
    }

    @Override
    protected boolean prepareExecute() {
        mZipFile = compressScanFiles();
        // False when no zip was produced, whether because no .xml files existed or because
        // compression threw.
        return mZipFile != null;
    }

    @Override
    protected void setPostingEntity(HttpPost httpPost, ServiceOperationParameters<Empty> parameters) throws Exception {

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        ContentType contentType = ContentType.create("application/zip");
        // The part is named file, typed application/zip, and uses the zip's own name as its
        // filename.
        builder.addBinaryBody("file", mZipFile, contentType, mZipFile.getName());
        httpPost.setEntity(builder.build());
    }

    @Override
    public boolean getIsAuthenticationRequired() {
        return false;
    }

    private File compressScanFiles() {

        File result = null;

        try {

            result = doCompressScanFiles();

        } catch (IOException e) {

            // The exception is only printed; result stays null, so prepareExecute reports false.
            e.printStackTrace();
        }

        return result;
    }

    private File doCompressScanFiles() throws IOException {
        File cacheDir = getCacheDir();

        // get the individual scan files
        File[] bundles = cacheDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Any name ending in .xml is taken, whatever its prefix.
                return name.endsWith(".xml");
            }
        });

        File zipFile = null;

        // listFiles returns null when the directory cannot be listed; that case and an empty array
        // both yield no zip and a null return.
        if (bundles == null || bundles.length == 0) {
            Log.i(TAG, "No files to upload");
        } else {

            // Timestamped name in the upload-…zip form that cleanZipFiles matches.
            String filename = "upload-" + DateUtils.getNowAsString() + ".zip";

            Log.i(TAG, "Creating zip " + filename);

            // create a zip file.
            zipFile = new File(cacheDir, filename);

            FileOutputStream fileStream = new FileOutputStream(zipFile);
            BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
            ZipOutputStream zipStream = new ZipOutputStream(bufferedStream);

            for (File file : bundles) {
                copyFile(file, zipStream);
            }
            // mScanFiles is set only after every file has been copied in, so cleanScanFiles
            // deletes only files that made it into the zip.
            mScanFiles = bundles;

            // The archive is only complete once the zip stream is finished and closed, which has
            // to happen before the file is posted.
            StreamUtils.closeStream(zipStream);
        }

        return zipFile;
    }

    private void copyFile(File file, ZipOutputStream dst) throws IOException {

        Log.i(TAG, "Adding to zip " + file.getName());
        // Entries use the bare file name, so the zip is flat; names cannot clash because all
        // inputs come from one directory.
        ZipEntry entry = new ZipEntry(file.getName());
        dst.putNextEntry(entry);
        FileInputStream src = new FileInputStream(file);

        StreamUtils.copyStream(src, dst);

        // Each entry must be closed before the next putNextEntry; the source stream is closed
        // after that.
        dst.closeEntry();

        src.close();
    }

    private void cleanZipFiles(File cacheDir) {
        clean(cacheDir, getFilter("upload-", "zip"));
    }

    private void cleanScanFiles(File cacheDir) {
        FilenameFilter filter = getFilter("scan-", "xml");
        // Nothing was recorded if this instance never built a zip, so there is nothing to delete.
        if (mScanFiles == null) {
            return;
        }
        for (File file : mScanFiles) {
            // Only recorded files named scan-…xml are deleted; other zipped .xml files stay in the
            // cache.
            if (filter.accept(cacheDir, file.getName())) {
                Log.i(TAG, "Deleting " + file.getName());
                file.delete();
            }
        }
    }

    private void cleanAll(File cacheDir) {
        cleanZipFiles(cacheDir);
        cleanScanFiles(cacheDir);
    }

    private void clean(File cacheDir, FilenameFilter filter) {
        // Lists the cache afresh, so upload zips left by earlier instances are removed as well.
        File[] zipfiles = cacheDir.listFiles(filter);

        for (File file : zipfiles) {
            Log.i(TAG, "Deleting " + file.getName());
            file.delete();
        }
    }

    private FilenameFilter getFilter(final String prefix, final String suffix) {
        return new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // A plain prefix and suffix test: the suffix has no dot, so "zip" matches any name
                // ending in those three letters.
                return name.startsWith(prefix) && name.endsWith(suffix);
            }
        };
    }

    private File getCacheDir() {
        return getManager().getContext().getCacheDir();
    }

    /**
     * Static id that getOperationId returns.
     */
    public static int getId() {
        
        return R.string.webclient_operation_key_uploadBlackBox;
    }

    @Override
    protected void addPostingRequestHeaders(HttpUriRequest request){

    }
}
