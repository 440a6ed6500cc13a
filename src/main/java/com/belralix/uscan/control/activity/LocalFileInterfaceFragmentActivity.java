/*
 * Supplies firmware hex files as input streams for the firmware file provider interface. openFile
 * picks the RAM or ROM file name from the update info and reads that file either from the device
 * store or, through openAssetsFileInput, from the app's "firmware" assets folder. compareFiles
 * opens the bundled asset copy and the provider's copy of the same file and reads both fully into
 * memory with toByteArray. It then logs whether they match, and its finally block closes whichever
 * streams were opened.
 */
package com.belralix.uscan.control.activity;

import android.content.res.AssetManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.model.FirmwareUpgradeFile;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalFileInterfaceFragmentActivity extends FragmentActivity
        implements FirmwareUpdateInfo.FirmwareFileProvider {
    public static final String FirmwareDirectoryName = "firmware";
    
    /**
     * Joins the optional folder and the file name with a slash: path "firmware" and name "a.hex"
     * give "firmware/a.hex", while a null path opens "a.hex" from the assets root. The caller owns
     * the returned stream and must close it.
     */
    public InputStream openAssetsFileInput(String path, String fileName) throws IOException {
        AssetManager am = this.getAssets();
        
        /* load the file */
        String filePath = ((path != null) ? (path + '/') : "") + fileName;
        
        return am.open(filePath);
    }
    
    public void compareFiles(FirmwareUpdateInfo updInfo, FirmwareUpdateInfo.FirmwareUpgradeFileType targetFile) {
        // RAM is the default and only the Rom type switches to the ROM file name, the same choice
        // openFile makes.
        String localFileName = updInfo.ramHexFile;
        if (targetFile == FirmwareUpdateInfo.FirmwareUpgradeFileType.Rom) {
            localFileName = updInfo.romHexFile;
        }
        
        // Load local file
        InputStream local = null;
        InputStream remote = null;
        try {
            local = openAssetsFileInput(LocalFileInterfaceFragmentActivity.FirmwareDirectoryName, localFileName);
            remote = openFile(updInfo, targetFile);
            
            // openFile returns null when the device store holds no active file; returning here
            // still runs the finally block, which closes the local stream.
            if (remote == null) {
                Log.d("UScan", "No active file to compare with " + localFileName);
                return;
            }
            byte[] localBytes = toByteArray(local);
            byte[] remoteBytes = toByteArray(remote);
            boolean equalSize = localBytes.length == remoteBytes.length;
            if (equalSize) {
                boolean equal = true;
                // The loop does not stop at the first mismatch, so every differing index is logged
                // before the final verdict.
                for(int i = 0; i < localBytes.length; i++) {
                    if (localBytes[i] != remoteBytes[i]) {
                        Log.d("UScan", "Files are different, byte at " + i + " is different for file " + localFileName);
                        equal = false;
                    }
                }
                if (equal) {
                    Log.d("UScan", "Files are equal " + localFileName);
                }
            }
            else {
                Log.d("UScan", "Files are not even same length " + localFileName);
            }
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        finally {
            closeStream(local);
            closeStream(remote);
        }
    }
    private void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            }
            catch(IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Reads until read returns -1 and copies only the count actually read each time, so the whole
     * stream ends up in memory, 1024 bytes per pass.
     */
    private byte[] toByteArray(InputStream stream) throws IOException {
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read = 0;
        while((read = stream.read(buffer, 0, buffer.length)) != -1) {
            copy.write(buffer, 0, read);
        }
        copy.flush();
        return copy.toByteArray();
    }
    

    /**
     * FirmwareFileProvider
     */
    @Override
    public InputStream openFile(FirmwareUpdateInfo updInfo, FirmwareUpdateInfo.FirmwareUpgradeFileType targetFile) throws IOException {
        InputStream inputStream = null;
        
        String hexFileName = updInfo.ramHexFile;
        if (targetFile == FirmwareUpdateInfo.FirmwareUpgradeFileType.Rom) {
            hexFileName = updInfo.romHexFile;
        }
        
        if (updInfo.location == 2) { // the file data is held in the device store
            FirmwareUpgradeFile firmwareData = DeviceStore.getDeviceStore(this).getActiveFile(targetFile, hexFileName);
            // With no active file for this type and name, inputStream stays null and null is
            // returned.
            if (firmwareData != null) {
                inputStream = new ByteArrayInputStream(firmwareData.getFileData());
            }
        }
        else { // the file is read from the assets
            inputStream = openAssetsFileInput(LocalFileInterfaceFragmentActivity.FirmwareDirectoryName, hexFileName);
        }
        
        return inputStream;
    }

}
